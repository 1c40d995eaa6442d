/*
 * Runs caller-supplied callbacks as an AsyncTask. The DoInBackground callback computes a result
 * from the execute arguments off the main thread, and AsyncTask then passes that result to the
 * PostExecute callback. Both must be set before execute, and a missing callback turns its step
 * into a no-op.
 */
package com.synolix.djautomix.utils;

import android.os.AsyncTask;

/**
 * AsyncTask whose work and result handling are handed in by the caller: DoInBackground runs off
 * the main thread, and PostExecute gets its result back on the main thread.
 */
public class JASAsyncTask extends AsyncTask<Object,Object,Object> {
	
	private DoInBackground background;
	private PostExecute post;
	
	public void doInBackground(DoInBackground d){
		background=d;
	}
	public void onPostExecute(PostExecute p){
		post=p;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		// With no background callback the task still finishes, and PostExecute receives null.
		return background!=null?background.doInBackground(params):null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		if(post!=null)post.onPostExecute(result);
	}
	
	public interface DoInBackground{
		public Object doInBackground(Object[] params);
	}
	
	public interface PostExecute{
		public void onPostExecute(Object result);
	}
	
}
