/*
 * Wraps an EditText in a vertical ScrollView inside a HorizontalScrollView, and paints a
 * line-number gutter, a divider, optional zebra stripes and highlight bars beside it in onDraw.
 * The gutter counts only real '\n' breaks, starting from position+1, so wrapped rows get a divider
 * but no number. Highlighted lines are kept as 1-based gutter numbers in lines and drawn with
 * hPaint. highlightBetween finds the bracket pair around the cursor through BackgroundSearch and
 * PostHighlight, which share matchStart and matchEnd, and then highlights every numbered line
 * between them.
 */
package com.synolix.djautomix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.synolix.djautomix.utils.JASAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NumEditText extends LinearLayout {
	
	private Rect rect;
	/**
	 * paint draws the numbers, hPaint the highlight bars, lPaint the divider and slPaint the zebra
	 * stripes.
	 */
	private Paint paint,hPaint,bPaint,lPaint,slPaint;
	private int ncolor=Color.WHITE;
	private float nsize=20;
	private Context ctx;
	private EditText edt;
	private HorizontalScrollView hsv;
	private ScrollView sv;
	/**
	 * Digit count of the layout row count, which sets the gutter width in onDraw.
	 */
	private int len=2;
	private Paint.Style pstyle=Paint.Style.FILL;
	private boolean disabled=false;
	/**
	 * position offsets the first shown number. highlightpos is set by the single-line
	 * highlightLine and reset to -1 by the cumulative one.
	 */
	private int position=0,highlightpos=-1;
	/**
	 * Gutter width from the last onDraw. Each draw reads it before computing the new width.
	 */
	private int paddingLeft=0;
	private int lineoffset=3;
	/**
	 * Gutter numbers exactly as drawn, so position is already included; duplicates are allowed.
	 */
	private List<Integer> lines;
	/**
	 * Bracket search results, written by BackgroundSearch and read by PostHighlight.
	 */
	int matchStart,matchEnd;
	private int spaces=0;
	private int numpadding=5;
	private boolean zebraLines;
	
	public NumEditText(Context context) {
		super(context);
		lines=new ArrayList<Integer>();
		init(context);
	}
	public NumEditText(Context context,AttributeSet attrs){
		super(context,attrs);
		lines=new ArrayList<Integer>();
		init(context);
	}
	
	
	
	
	private void init(Context c){
		ctx=c;
		
		
		// LinearLayout skips onDraw by default, and without this call the gutter would never
		// paint.
		setWillNotDraw(false);
		rect=new Rect();
		paint=new Paint();
		paint.setAntiAlias(true);
		hPaint=new Paint();
		bPaint=new Paint();
		lPaint=new Paint();
		slPaint=new Paint();
		slPaint.setColor(Color.parseColor("#05000000"));
		slPaint.setStrokeWidth(2);
		
		
		paint.setStyle(pstyle);
		paint.setColor(ncolor);
		if(nsize==0)nsize=edt.getTextSize();
		paint.setTextSize(nsize);
		hPaint.setTextSize(nsize);
		
		hsv=new HorizontalScrollView(ctx);
		hsv.setFillViewport(true);
		hsv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		sv=new ScrollView(ctx);
		sv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		sv.setFillViewport(true);
		// The gutter is drawn by this view, not by the ScrollView, so it is redrawn on each scroll.
		sv.setOnScrollChangeListener(new OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				invalidate();
			}
		});
		edt=new EditText(ctx);
		edt.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Lays the text out much wider than the screen, so the HorizontalScrollView scrolls long
		// lines.
		edt.setMinWidth(20000);
		edt.setGravity(Gravity.TOP);
		edt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
		edt.setSingleLine(false);
		edt.setLineSpacing(0, 1);
		
		sv.addView(edt);
		setPadding(3, 0, 3, 0);
		hsv.addView(sv);
		addView(hsv);
	}
	
	/**
	 * Takes sv out of hsv and puts it directly in this view, which drops horizontal scrolling.
	 */
	public void enableWordWrap(){
		getHorizontalScrollView().removeAllViews();
		removeAllViews();
		addView(getScrollView());
	}
	/**
	 * sv is put back only when hsv is empty, because adding a view that already has a parent
	 * throws IllegalStateException.
	 */
	public void disableWordWrap(){
		removeAllViews();
		if(getHorizontalScrollView().getChildCount()==0)getHorizontalScrollView().addView(getScrollView());
		addView(getHorizontalScrollView());
	}
	
	public String getText(){
		return edt.getText().toString();
	}
	public EditText getEditor(){
		return edt;
	}
	public ScrollView getScrollView(){
		return sv;
	}
	public HorizontalScrollView getHorizontalScrollView(){
		return hsv;
	}
	public Paint getLinePaint(){
		return lPaint;
	}
	public Paint getNumPaint(){
		return paint;
	}
	public Paint getHighlightPaint(){
		return hPaint;
	}
	public void setLineOffset(int l){
		lineoffset=l;
	}
	public int getLineOffset(){
		return lineoffset;
	}
	public void setNumColor(int c){
		ncolor=c;
		paint.setColor(c);
	}
	public int getNumColor(){
		return ncolor;
	}
	public void setNumTextSize(float size){
		nsize=size;
		paint.setTextSize(size);
	}
	public void enableZebraLines(boolean enable){
		zebraLines=enable;
	}
	public void makeZebraLinesStroked(boolean makestroke){
		slPaint.setStyle(makestroke?Paint.Style.STROKE:Paint.Style.FILL);
	}
	public Paint getZebraLinesPaint(){
		return slPaint;
	}
	public float getNumTextSize(){
		return nsize;
	}
	public void setNumPaintStyle(Paint.Style st){
		pstyle=st;
		paint.setStyle(st);
	}
	public void disableNumbering(boolean disable){
		disabled=disable;
	}
	public void setStartingPosition(int pos){
		position=pos;
	}
	/**
	 * Replaces all highlights with one line and marks highlightpos, so the next cumulative call
	 * starts over.
	 */
	public void highlightLine(int line,int color){
		lines.clear();
		highlightpos=line;
		lines.add(new Integer(line));
		hPaint.setColor(color);
		invalidate();
	}
	/**
	 * After the single-line form, its highlight is dropped first; otherwise cumulative keeps
	 * earlier lines. unHighlightLine removes only one copy of a duplicated number per call.
	 */
	public void highlightLine(int line,int color,boolean cumulative){
		if(highlightpos!=-1){
			highlightpos=-1;
			lines.clear();
		}
		if(!cumulative)lines.clear();
		lines.add(new Integer(line));
		hPaint.setColor(color);
		invalidate();
	}
	public void unHighlightLine(int line){
		lines.remove(Integer.valueOf(line));
		invalidate();
	}
	public void clearHighlightedLines(){
		lines.clear();
		invalidate();
	}
	/**
	 * Entries are gutter numbers; a null array fails in Arrays.asList.
	 */
	public void highlightLines(Integer[] linenum,int color){
		lines.clear();
		lines.addAll(Arrays.asList(linenum));
		hPaint.setColor(color);
		invalidate();
	}
	/**
	 * Takes the text and cursor as they are at call time. The search and the highlight run through
	 * JASAsyncTask with the two callbacks below.
	 */
	public void highlightBetween(char op,char cp,int color){
		lines.clear();
		String text=edt.getText().toString();
		int start=edt.getSelectionStart();
		JASAsyncTask asy=new JASAsyncTask();
		asy.doInBackground(new BackgroundSearch(text, op, cp, start));
		asy.onPostExecute(new PostHighlight(color));
		asy.execute(new Object[]{new Integer(matchEnd),new Integer(matchStart)});
	}
	/**
	 * Returns the index just past the first cp left unmatched from pos on, or 0 if there is none.
	 * The char at pos, just after the cursor, is examined too. Example: "(a(b)c)" with pos 2 sees
	 * '(' at 2, ')' at 4 and ')' at 6, and returns 7.
	 */
	private int findMatchForward(String s,char op,char cp,int pos){
		int obr=0;int ret=0;
		for (;pos<s.length();pos++) {
			if(s.charAt(pos)==op)obr++;
			if(s.charAt(pos)==cp)obr--;
			if(obr==-1){
				ret=pos+1;
				break;
			}
		}
		return ret;
	}
	/**
	 * Returns the index of the first op left unmatched before pos, or -1 if there is none. Example:
	 * "x(a(b)c)" with pos 7 passes ')' at 5 and '(' at 3, then stops at '(' at 1 and returns 1.
	 */
	private int findMatchBackward(String s,char op,char cp,int pos){
		int cbr=0;int ret=-1;
		while (pos>0) {
			pos--;
			if(s.charAt(pos)==op)cbr--;
			if(s.charAt(pos)==cp)cbr++;
			if(cbr==-1) {
				ret=pos;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Returns the 0-based numbered line that holds offset. Like the gutter, it counts only real
	 * '\n' breaks, so wrapped rows don't count.
	 */
	private int findLine(String s,int offset){
		int line=0;
		// Example: "a\nb\nc" with offset 4 counts the breaks at 1 and 3 and returns 2.
		for(int i=0;i<offset&&i<s.length();i++)if(s.charAt(i)=='\n')line++;
		return line;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas); 
		if(!disabled){
			// count is the last number drawn, and tw is the gutter width from the previous draw.
			int count=position,tw=paddingLeft,digits;
			// Rows move up as the ScrollView scrolls down.
			int baseline=edt.getBaseline()-sv.getScrollY();
			int rowCount=edt.getLineCount();
			for(int k=0;k<rowCount;k++){
				// Stripes follow layout rows, wrapped ones included, and span both gutter and
				// text.
				if(zebraLines){
					if(k%2==0)canvas.drawRect(-3, baseline-edt.getLineHeight(), edt.getLayout().getWidth()+paddingLeft+numpadding+6, baseline, slPaint);
				}
				if(k==0){
					// The bar sits a quarter of a row height lower than the row's text box.
					if(lines.contains(new Integer(count+1)))canvas.drawRect(tw+numpadding, baseline-edt.getLineHeight()+(edt.getLineHeight()/4), edt.getLayout().getWidth()+tw+numpadding, baseline+(edt.getLineHeight()/4), hPaint);
					canvas.drawText(" "+(count+1), numpadding, baseline, paint);
					canvas.drawLine(tw-lineoffset+numpadding, baseline-edt.getLineHeight(), tw-lineoffset+numpadding, baseline, lPaint);
					count++;
					baseline=(int) (baseline+edt.getLineHeight()+edt.getLineSpacingExtra());
				} else{
					
					// a new number only starts after a real line break, not after a wrap
					if(edt.getText().charAt(edt.getLayout().getLineStart(k)-1)=='\n'){
						if(lines.contains(new Integer(count+1)))canvas.drawRect(tw+numpadding, baseline-edt.getLineHeight()+(edt.getLineHeight()/4), edt.getLayout().getWidth()+numpadding+tw, baseline+(edt.getLineHeight()/4), hPaint);
						canvas.drawText(" "+(count+1), numpadding, baseline, paint);
						canvas.drawLine(tw-lineoffset+numpadding, baseline-edt.getLineHeight(), tw-lineoffset+numpadding, baseline, lPaint);
						count++;
						baseline=(int) (baseline+edt.getLineHeight()+edt.getLineSpacingExtra());
					} else {
						// A wrapped row belongs to the line numbered count, which is already
						// incremented, so its bar matches that line's first row.
						if(lines.contains(new Integer(count)))canvas.drawRect(tw+numpadding, baseline-edt.getLineHeight()+(edt.getLineHeight()/4),edt.getLayout().getWidth()+tw+numpadding,baseline+(edt.getLineHeight()/4), hPaint);
						canvas.drawLine(tw-lineoffset+numpadding, baseline-edt.getLineHeight(), tw-lineoffset+numpadding, baseline, lPaint);
						baseline=(int) (baseline+edt.getLineHeight()+edt.getLineSpacingExtra());
					}
				}
			}
			// The digit count comes from all layout rows, wrapped ones included, not only from
			// numbered lines.
			digits=String.valueOf(edt.getLineCount()).length();
			if(len!=digits){
				len=digits;
			}
			// Gutter width is 1.8 times the number size plus half that size per digit. With size
			// 20 and 3 digits this gives 36 + 30 = 66.
			tw=(int) ((this.getNumTextSize()*1.8)+((len*(int)getNumTextSize())/2));
			paddingLeft=tw;
			// The new padding takes effect on a later layout and draw, because this draw already
			// used the old paddingLeft.
			setPadding(paddingLeft+numpadding, 0, 3, 0);
		} else setPadding(3+numpadding, 0, 3, 0);
		
		
	}
	class BackgroundSearch implements JASAsyncTask.DoInBackground{
		private String text;
		private char op;
		private char cp;
		private int start;
		
		BackgroundSearch(String s,char op,char cp,int start){
			text=s;
			this.op=op;
			this.cp=cp;
			this.start=start;
		}

		@Override
		public Object doInBackground(Object[] params) {
			// matchEnd changes only when an opener is found, so PostHighlight checks matchStart
			// before using it.
			matchStart=findMatchBackward(text, op, cp, start);
			if(matchStart!=-1)matchEnd=findMatchForward(text, op, cp, start);
			return null;
		}
		
	}
	
	class PostHighlight implements JASAsyncTask.PostExecute{

		private int color;
		
		PostHighlight(int color){
			this.color=color;
		}
		
		@Override
		public void onPostExecute(Object result) {
			// Offsets become 0-based numbered lines, and i+1+position below turns them into the
			// numbers the gutter shows and checks.
			String text=edt.getText().toString();
			int start=findLine(text, matchStart)-spaces;
			int end=findLine(text, matchEnd)-spaces;
			if(matchStart!=-1)for(int i=start;i<=end;i++)highlightLine(i+1+position, color,true);
			else invalidate();
		}
		
	}

}
