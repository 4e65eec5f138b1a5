/*
 * Provides drawables for image tags in HTML shown in a TextView. A source starting with "http" is
 * loaded in the background with Universal Image Loader: an empty placeholder is returned at once
 * and filled in when the bitmap arrives. Any other source is looked up as a drawable resource and
 * drawn 30 dp square. A static helper strips trailing whitespace from text.
 */
package android.jalsavel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;


public class HtmlImageGetter implements Html.ImageGetter{
	Context context;
	TextView textView;
	LinearLayout container;
	/**
	 * One option set shared by all instances: loaded images stay in the memory and disk caches.
	 */
	private final static DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .build();
	public HtmlImageGetter(TextView textView,Context context,LinearLayout container) {
		this.context = context;
        this.textView = textView;
        this.container = container;
	}

	public Drawable getDrawable(String source) {
		Drawable drawable = null;
		final String trimmed = source.trim();
		// A remote source returns a placeholder with empty bounds, so it takes no space until the
		// callback sets its bitmap and bounds.
		if(trimmed.startsWith("https") || trimmed.startsWith("http")){
			// Remote image: return a placeholder that receives the bitmap once loading completes
			final BitmapHolderDrawable holder = new BitmapHolderDrawable();

            ImageLoader.getInstance().loadImage(trimmed, options,new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // The TextView is stretched to its parent's width before the image is fitted.
                    ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    textView.setLayoutParams(layoutParams);
                    int h=bitmap.getHeight();
                    int w=bitmap.getWidth();
                    float scaleWidth = ((float) textView.getMeasuredWidth()) / w;
                    // Douyin images are capped at 30 dp a side: if dpToPx gives 90, a 200×100
                    // bitmap gives w = 90 and h = 90.
                    if(trimmed.contains("/images/douyin/")){
                        w = Math.min(w, AppUtil.dpToPx(context,30));
                        h = Math.min(h, AppUtil.dpToPx(context,30));
                        scaleWidth = ((float) textView.getMeasuredWidth()) / (bitmap.getWidth()*AppUtil.dpToPx(context,30));
                    }
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleWidth);
                    // Copies the top-left w×h region of the loaded bitmap; this copy is what the
                    // placeholder draws.
                    Bitmap conver = Bitmap.createBitmap(bitmap,0,0,w,h,null, true);
                    holder.bitmap = conver;
                    // The bounds must match the crop, or the text layout reserves the wrong space
                    // for the image.
                    holder.setBounds(0, 0, w,h);
                    textView.invalidate();
                    // Setting the same text again rebuilds the layout, so the span picks up the
                    // placeholder's new bounds.
                    textView.setText(textView.getText());
                }

            });
			drawable = holder;
		}else {
			// A non-URL source is a drawable resource name that CommonUtil turns into an id.
			int id = CommonUtil.getDrawableId(trimmed);
			drawable = container.getResources().getDrawable(id);
			int mSize = AppUtil.dpToPx(context,30);
			
			// Html image spans size themselves from the drawable's bounds, so without this the
			// icon would have zero size.
			drawable.setBounds(0, 0, mSize, mSize);
		}
		return drawable;
	}

	/**
	 * The placeholder draws nothing until its bitmap is set; after that it draws the bitmap at the
	 * origin of its bounds.
	 */
	public class BitmapHolderDrawable extends BitmapDrawable {
		protected Bitmap bitmap;

		@Override
		public void draw(Canvas canvas) {
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, 0, 0, getPaint());
			}
		}
	}

	/**
	 * Null gives "". For "ab \n", i moves back from 3 past the newline and the space, stops on 'b'
	 * at 1, and the result is "ab"; text that is all whitespace gives i = -1 and an empty result.
	 */
	public static CharSequence trimTrailingWhitespace(CharSequence text) {
		if (text == null)
			return "";
		int i = text.length();
		while (--i >= 0 && Character.isWhitespace(text.charAt(i)));
		return text.subSequence(0, i + 1);
	}
}
