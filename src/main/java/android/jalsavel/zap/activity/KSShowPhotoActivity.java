package android.jalsavel.zap.activity;

import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.jalsavel.util.StorageUtil;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查看聊天记录里的图片，左右滑动翻页。
 * 参数 data{content: 图片列表, curIndex: 先显示第几张}；列表每项为 String[]{地址, 发送人, 时间}
 * （聊天记录各适配器的写法），也接受只有地址的字符串。地址可以是网址或本地文件路径。
 */
public class KSShowPhotoActivity extends BaseNotifyActivity {

	/** 各图片的地址 */
	private final List<String> urls = new ArrayList<String>();
	/** 各图片的说明（发送人 时间），没有时为空串 */
	private final List<String> infos = new ArrayList<String>();

	private TextView infoText;
	private TextView indexText;
	private DisplayImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zap_show_photo);
		setTitleText("查看图片");

		Map<?, ?> data = (Map<?, ?>) getIntent().getSerializableExtra("data");
		if (data != null) {
			readPhotos(data.get("content"));
		}
		if (urls.isEmpty()) {
			finish();
			return;
		}
		// 找不到被点的图片时调用方给的是列表长度，这里限制在有效范围内
		int curIndex = CommonUtil.intValueOfObject(data.get("curIndex"));
		if (curIndex < 0 || curIndex >= urls.size()) {
			curIndex = curIndex < 0 ? 0 : urls.size() - 1;
		}

		imageOptions = AppUtil.createImageOptions(R.drawable.placeholder_image);
		infoText = (TextView) findViewById(R.id.photoInfo);
		indexText = (TextView) findViewById(R.id.photoIndex);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PhotoPagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPageInfo(position);
			}
		});
		pager.setCurrentItem(curIndex, false);
		showPageInfo(curIndex);
	}

	/** 取出图片地址和说明；空地址跳过 */
	private void readPhotos(Object content) {
		if (!(content instanceof List)) {
			return;
		}
		for (Object item : (List<?>) content) {
			String url;
			String info = "";
			if (item instanceof String[]) {
				String[] parts = (String[]) item;
				url = parts.length > 0 ? parts[0] : null;
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i < parts.length; i++) {
					if (CommonUtil.isNotEmpty(parts[i])) {
						if (sb.length() > 0) {
							sb.append("  ");
						}
						sb.append(parts[i]);
					}
				}
				info = sb.toString();
			} else {
				url = CommonUtil.toStr(item);
			}
			if (CommonUtil.isNotEmpty(url)) {
				urls.add(url.trim());
				infos.add(info);
			}
		}
	}

	private void showPageInfo(int position) {
		infoText.setText(infos.get(position));
		indexText.setText((position + 1) + "/" + urls.size());
	}

	/**
	 * ImageLoader 用的地址：本地文件（或已下载到缓存的同名文件）为 file://，网址原样，其它按文件服务器补全
	 */
	private String toImageUri(String path) {
		String lower = path.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://")
				|| lower.startsWith("content://") || lower.startsWith("assets://") || lower.startsWith("drawable://")) {
			if (lower.startsWith("http")) {
				File cached = new File(StorageUtil.cacheFilePath(path));
				if (cached.exists()) {
					return "file://" + cached.getAbsolutePath();
				}
			}
			return path;
		}
		File file = new File(path);
		if (file.exists()) {
			return "file://" + file.getAbsolutePath();
		}
		return ServerApi.getFileUrl(path);
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(KSShowPhotoActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// 点图片关闭
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView);
			ImageLoader.getInstance().displayImage(toImageUri(urls.get(position)), imageView, imageOptions);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			if (view instanceof ImageView) {
				ImageLoader.getInstance().cancelDisplayTask((ImageView) view);
			}
			container.removeView(view);
		}
	}
}
