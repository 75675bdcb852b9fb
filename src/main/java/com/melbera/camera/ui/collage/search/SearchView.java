/*
 * Builds a keyword search panel in code. init adds a search field, a hidden progress bar and a
 * three-column grid inside a scroll view, and it must run before search or hideProgress, which use
 * those views. search clears the grid and asks GifLoader for results, and each result becomes a
 * square preview loaded through Glide. Tapping a preview downloads its full file on a background
 * thread into the app cache. The listener then gets the path, or the failure, and the tapped
 * position on the UI thread.
 */
package com.melbera.camera.ui.collage.search;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melbera.camera.R;
import com.melbera.camera.gif.bean.TenorResult;
import com.ox.component.utils.thread.ThreadPool;

import defaultpackage.DensityUtil;
import defaultpackage.GifLoadResult;
import defaultpackage.GifLoader;
import defaultpackage.GifResult;
import defaultpackage.OnSearchImgListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Online background search: a keyword finds animated pictures on the GIF search server; the one
 * tapped is downloaded and handed to the listener as the new background.
 */
public class SearchView extends LinearLayout {
	/**
	 * Grid column count; each cell is the screen width divided by this, e.g. 1080 / 3 = 360 pixels
	 * square.
	 */
	private static final int COLUMNS = 3;

	private OnSearchImgListener listener;
	/**
	 * Glide loads previews only while this is set and not finishing; without it the cells stay
	 * empty but still react to taps.
	 */
	private Activity activity;
	private EditText queryText;
	private ProgressBar progress;
	private GridLayout results;

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnSearchImgListener(OnSearchImgListener listener) {
		this.listener = listener;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void init() {
		queryText = new EditText(getContext());
		queryText.setHint(R.string.collage_search_hint);
		queryText.setSingleLine(true);
		queryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		queryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
				// Any editor action, not only the search key, searches with the field's current
				// text.
				search(v.getText().toString());
				return true;
			}
		});
		addView(queryText);
		progress = new ProgressBar(getContext());
		progress.setVisibility(GONE);
		addView(progress);
		ScrollView scroll = new ScrollView(getContext());
		results = new GridLayout(getContext());
		results.setColumnCount(COLUMNS);
		scroll.addView(results);
		// Height 0 with weight 1 gives the scroll view all the height left below the field and the
		// progress bar.
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void search(String query) {
		progress.setVisibility(VISIBLE);
		// The old cells go before the new request starts, so the grid is empty while loading.
		results.removeAllViews();
		GifLoader.getInstance().load(query, "collage_search", new GifLoader.GifLoadListener() {
			@Override
			public void onResult(GifLoadResult result) {
				// Both callbacks hide the progress bar; on failure the grid stays empty.
				hideProgress();
				showResults(((GifResult) result).getResults());
			}

			@Override
			public void onGifFailed(Throwable throwable) {
				hideProgress();
			}
		});
	}

	private void showResults(List<TenorResult> found) {
		int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
		for (int i = 0; i < found.size(); i++) {
			final TenorResult result = found.get(i);
			// Copied into a final local so each click listener reports its own index.
			final int position = i;
			ImageView item = new ImageView(getContext());
			item.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item.setPadding(2, 2, 2, 2);
			if (activity != null && !activity.isFinishing()) {
				Glide.with(activity).load(result.getPreviewUrl()).into(item);
			}
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The full url is downloaded, not the preview shown in the cell.
					download(result.getUrl(), position);
				}
			});
			results.addView(item, new GridLayout.LayoutParams(new LayoutParams(size, size)));
		}
	}

	private void download(final String url, final int position) {
		if (listener != null) {
			// The listener hears of the start before any network work begins.
			listener.onDownloadStart();
		}
		progress.setVisibility(VISIBLE);
		ThreadPool.runOnNonUIThread(new Runnable() {
			@Override
			public void run() {
				// The name comes from the url's hash, so a repeat download of the same url writes
				// over the same cache file.
				File file = new File(getContext().getCacheDir(), "search_" + Math.abs(url.hashCode()) + ".gif");
				boolean success;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						int read;
						while ((read = in.read(buffer)) > 0) {
							out.write(buffer, 0, read);
						}
					} finally {
						// Disconnecting in finally closes the connection even when reading or
						// writing throws.
						connection.disconnect();
					}
					success = true;
				} catch (Exception e) {
					// Any network or file error ends here and is reported as failure with a null
					// path.
					success = false;
				}
				final boolean done = success;
				final String path = file.getAbsolutePath();
				// The result is posted to the UI thread; this path leaves the progress bar
				// visible, and hideProgress is public to hide it.
				ThreadPool.runUITask(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onSearchResult(done, done ? path : null, position);
						}
					}
				});
			}
		});
	}

	public void hideProgress() {
		progress.setVisibility(GONE);
	}

	public void dismiss() {
		// Only hides the panel; the results and fields are kept for the next showing.
		setVisibility(GONE);
	}
}
