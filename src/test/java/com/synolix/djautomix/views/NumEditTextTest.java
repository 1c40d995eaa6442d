/*
 * Checks NumEditText's line-number gutter by drawing the view into a recording Canvas and
 * rebuilding the drawn numbers as a string. The string marks each number with '*' when a highlight
 * box ends where that number's row ends. The tests cover numbering, padding and styling, word-wrap
 * switching of the scroll views, cumulative and single highlights, and the asynchronous bracket
 * search behind highlightBetween. For that search, the helper waits on AsyncTask's serial executor
 * and then drains the main looper before it reads the gutter again.
 */
package com.synolix.djautomix.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Native graphics, so that long lines really wrap.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NumEditTextTest {
	
	/**
	 * A fresh view in a fresh activity for every test, set up in setUp.
	 */
	private NumEditText v;
	/**
	 * Filled by the last drawing pass in gutter(), so a test reads them only after calling it.
	 */
	private List<Float> zebraTops,lineXs,textYs;
	private List<Paint> numPaints;
	
	@Before
	public void setUp(){
		Activity a=Robolectric.buildActivity(Activity.class).setup().get();
		v=new NumEditText(a);
		a.setContentView(v);
	}
	
	/**
	 * Lays the view out and draws it twice, since a new gutter width takes effect on the next
	 * pass. Returns the gutter numbers, each marked with '*' when its row has a highlight box.
	 */
	private String gutter(){
		final List<Float> boxBottoms=new ArrayList<Float>();
		final List<String> texts=new ArrayList<String>();
		// Drawn rectangles are told apart by paint colour alone: the highlight colour counts as a
		// box and the zebra colour as a stripe.
		final int hcolor=v.getHighlightPaint().getColor(),zcolor=v.getZebraLinesPaint().getColor();
		for(int pass=0;pass<2;pass++){
			v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 480, 800);
			texts.clear();boxBottoms.clear();
			// These lists are recreated rather than cleared on each pass, so only the second
			// pass's values survive.
			textYs=new ArrayList<Float>();zebraTops=new ArrayList<Float>();lineXs=new ArrayList<Float>();numPaints=new ArrayList<Paint>();
			v.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)){
				@Override
				public void drawText(String text,float x,float y,Paint paint){
					texts.add(text.trim());textYs.add(y);numPaints.add(paint);
				}
				@Override
				public void drawRect(float left,float top,float right,float bottom,Paint paint){
					if(paint.getColor()==hcolor)boxBottoms.add(bottom);
					else if(paint.getColor()==zcolor)zebraTops.add(top);
				}
				@Override
				public void drawLine(float startX,float startY,float stopX,float stopY,Paint paint){
					lineXs.add(startX);
				}
			});
		}
		StringBuilder sb=new StringBuilder();
		// A highlight box is taken to end a quarter line height below its number's baseline, so
		// matching on that bottom ties each box to its row.
		int quarter=v.getEditor().getLineHeight()/4;
		for(int i=0;i<texts.size();i++){
			sb.append(i==0?"":" ").append(texts.get(i));
			if(boxBottoms.contains(textYs.get(i)+quarter))sb.append('*');
		}
		return sb.toString();
	}
	
	private String highlightBetween(String text,int cursor) throws InterruptedException{
		v.getEditor().setText(text);
		gutter();
		v.getEditor().setSelection(cursor);
		v.highlightBetween('(', ')', Color.RED);
		// JASAsyncTask runs on the serial executor, so this runs once the search is done.
		CountDownLatch searched=new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(searched::countDown);
		assertTrue(searched.await(10, TimeUnit.SECONDS));
		// Runs onPostExecute, which AsyncTask posts to the main looper, so the highlights are in
		// place before the final gutter() call.
		shadowOf(Looper.getMainLooper()).idle();
		return gutter();
	}
	
	@Test
	public void numbersEachRealLineInAGutterThatGrowsWithTheDigits(){
		// Ten lines, so the last number needs two digits and widens the gutter.
		String text="a\nb\nc\nd\ne\nf\ng\nh\ni\nj";
		v.getEditor().setText(text);
		v.setNumColor(Color.BLUE);
		v.setNumTextSize(30);
		v.setNumPaintStyle(Paint.Style.STROKE);
		v.setLineOffset(10);
		v.enableZebraLines(true);
		assertEquals("1 2 3 4 5 6 7 8 9 10", gutter());
		assertEquals(text, v.getText());
		// 30*1.8 + 2 digits*30/2, plus the 5 px number padding
		assertEquals(54+30+5, v.getPaddingLeft());
		assertEquals(Color.BLUE, numPaints.get(0).getColor());
		assertEquals(30f, numPaints.get(0).getTextSize(), 0);
		assertEquals(Paint.Style.STROKE, numPaints.get(0).getStyle());
		// The divider is drawn lineOffset (10) to the left of the 89 px padding, at x 79.
		assertEquals(84-10+5, lineXs.get(0), 0);
		// Zebra stripes on every other line of ten give five rectangles.
		assertEquals(5, zebraTops.size());
		
		// Numbering starts one past the starting position, so 99 gives 100.
		v.setStartingPosition(99);
		assertEquals("100 101 102 103 104 105 106 107 108 109", gutter());
		
		// the gutter scrolls with the editor
		v.getEditor().setText("a\n".repeat(99));
		gutter();
		float top=textYs.get(0);
		// Clearing the flag first proves that the scroll itself invalidated the view.
		shadowOf(v).clearWasInvalidated();
		v.getScrollView().scrollTo(0, 100);
		assertTrue(shadowOf(v).wasInvalidated());
		gutter();
		assertEquals(top-100, textYs.get(0), 0);
		
		v.disableNumbering(true);
		assertEquals("", gutter());
		// With numbering disabled, only 3 px plus the number padding remain.
		assertEquals(3+5, v.getPaddingLeft());
	}
	
	@Test
	public void wordWrapMovesTheScrollViewBothWaysAndNumbersOnlyRealLines(){
		v.getEditor().setText("a\n"+"word ".repeat(200)+"\nb");
		v.enableWordWrap();
		// Each switch is called twice to check that repeating it changes nothing.
		v.enableWordWrap();
		assertSame(v, v.getScrollView().getParent());
		assertEquals(0, v.getHorizontalScrollView().getChildCount());
		assertEquals("1 2 3", gutter());
		// The editor wraps into more rows than the three numbers, so only real lines are counted.
		assertTrue(v.getEditor().getLineCount()>3);
		
		v.disableWordWrap();
		v.disableWordWrap();
		assertSame(v.getHorizontalScrollView(), v.getScrollView().getParent());
		assertSame(v, v.getHorizontalScrollView().getParent());
		assertEquals(1, v.getChildCount());
		assertEquals("1 2 3", gutter());
		assertEquals(3, v.getEditor().getLineCount());
		
		v.enableWordWrap();
		assertSame(v, v.getScrollView().getParent());
	}
	
	@Test
	public void highlightsBoxTheirGutterLines(){
		v.getEditor().setText("a\nb\nc\nd");
		// Line numbers here are 1-based, matching the gutter text.
		v.highlightLines(new Integer[]{1,3}, Color.RED);
		assertEquals("1* 2 3* 4", gutter());
		v.highlightLine(2, Color.RED, true);
		assertEquals("1* 2* 3* 4", gutter());
		// by value: removing index 3 of three would throw
		v.unHighlightLine(3);
		assertEquals("1* 2* 3 4", gutter());
		v.clearHighlightedLines();
		assertEquals("1 2 3 4", gutter());
	}
	
	@Test
	public void singleAndNonCumulativeHighlightsReplaceTheOthers(){
		v.getEditor().setText("a\nb\nc\nd");
		v.highlightLines(new Integer[]{1,2}, Color.RED);
		v.highlightLine(4, Color.RED);
		assertEquals("1 2 3 4*", gutter());
		// a cumulative highlight after a single one drops the single
		v.highlightLine(3, Color.RED, true);
		v.highlightLine(1, Color.RED, true);
		assertEquals("1* 2 3* 4", gutter());
		// A non-cumulative highlight removes every earlier box, even those from cumulative calls.
		v.highlightLine(2, Color.RED, false);
		assertEquals("1 2* 3 4", gutter());
	}
	
	@Test
	public void highlightBetweenBoxesTheLinesOfTheBracketsAroundTheCursor() throws InterruptedException{
		// This single highlight must be replaced by the ones the search adds.
		v.highlightLine(3, Color.RED);
		assertEquals("1 2* 3* 4", highlightBetween("x\n(a\nb)\nc", 5));
		// no opener before the cursor: earlier highlights go and none come
		assertEquals("1 2 3 4", highlightBetween("x\n(a\nb)\nc", 1));
		// a line that wraps onto several rows is still one numbered line
		v.enableWordWrap();
		// The 1000 wrapped characters and a newline put "(" at index 1001, so cursor 1003 falls
		// just after "a".
		assertEquals("1 2* 3*", highlightBetween("word ".repeat(200)+"\n(a\nb)", 1003));
	}
	
	@Test
	public void highlightBetweenFindsOpenersAtTheStartAndClosersAtTheCursor() throws InterruptedException{
		// The opener is the very first character, at index 0.
		assertEquals("1* 2*", highlightBetween("(a\nb)", 3));
		// The closer, at index 4, is exactly at the cursor.
		assertEquals("1* 2*", highlightBetween("f(\nx)", 4));
		assertEquals("1* 2*", highlightBetween("x(a(b)\nc)", 3));
	}
	
	@Test
	public void highlightBetweenCountsFromTheStartingPosition() throws InterruptedException{
		v.setStartingPosition(10);
		assertEquals("11* 12*", highlightBetween("a(\nb)", 3));
	}
	
}
