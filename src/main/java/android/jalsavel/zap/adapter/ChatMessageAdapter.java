/*
 * Shows a chat conversation as a list of message rows built from dialog records. Each row uses a
 * layout chosen by whether the record's sender is the current customer and hides the avatar and
 * name views. A row shows a time label only if rebuildTimeLabels picked its position; because
 * labels are keyed by position, that method must run again whenever the list changes. Message HTML
 * is turned into spans with emoticon images taken from drawable resources, and when a link is
 * present its spans become LinkSpans that open a web page or a phone menu. bindRowListeners
 * separately wires touch colouring and a long-press dialog onto a row layout.
 */
package android.jalsavel.zap.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.jalsavel.R;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.activity2013.ColleagueListDialogPage;
import android.jalsavel.zap.activity.WebActivity;
import android.jalsavel.zap.customui.MessageMenuDialog;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/******************************
 * 消息适配器
 */
@SuppressLint("UseSparseArrays")
public class ChatMessageAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Maps a list position to the time text shown above that row; a position with no entry shows
	 * no time.
	 */
	private Map<Integer,String> timeLabels = new HashMap<Integer,String>();
	private List<OcColleagueDialogRecordForm> records;
	private String title;
	/**
	 * Compared with each record's sender id to pick the row layout; it stays null when there is no
	 * session or no current customer.
	 */
	private Integer customerId;
	LayoutInflater inflater;
	private Context context;
	private int textSize;
	
	/**
	 * These shared fields are overwritten by each getView call. The image getter reads currentRow
	 * while the HTML is parsed, which happens inside that same call.
	 */
	TextView contentView,sendTimeView;
	LinearLayout currentRow,messageLayout;
	
    /**
     * customerId and the time labels are set only when a sync session with customer info exists.
     */
    public ChatMessageAdapter(Context activity, List<OcColleagueDialogRecordForm> records,String title) {
    	context = activity;
    	this.records = records;
    	this.title = title;
    	inflater = LayoutInflater.from(context);
    	textSize = AppUtil.getWordSize(context);
    	
    	ChatSession chatSession = ServiceManager.getInstance().getSyncService();
    	if(chatSession != null){
    		PcCustomerInfo customerInfo = chatSession.getCurrentCustomer();
    		if(customerInfo != null){
            	timeLabels = new HashMap<Integer,String>();
            	customerId = customerInfo.getCustomerId();
                // 构建时间 String[]
                rebuildTimeLabels();
    		}
    	}
    }

    /**
     * Inserting at the front shifts every position, so the position-keyed labels are rebuilt
     * before the list is told to redraw. A null list still causes a rebuild and a refresh.
     */
    public void prependRecords(List<OcColleagueDialogRecordForm> records){
    	if(records != null){
    		this.records.addAll(0, records);
    	}
    	rebuildTimeLabels();
    	notifyDataSetChanged();
    }
    public void addRecord(OcColleagueDialogRecordForm records){
    	this.records.add(records);
    	rebuildTimeLabels();
    	notifyDataSetChanged();
    }
    
    /**
     * Unlike the add methods, this neither rebuilds the labels nor notifies the list, so the
     * caller must do both.
     */
    public void clearRecords() {
    	this.records.clear();
    }
    
    /**
     * lastTime holds the time of the last labelled record, not of the previous record, so a new
     * label appears only once a record is at least a minute from the last label. For sends at
     * 10:00:00, 10:00:30 and 10:01:10, labels go to positions 0 and 2: 30 s is under a minute,
     * while 70 s from 10:00:00 is not.
     */
    private void rebuildTimeLabels(){
    	Date lastTime = null;
    	timeLabels.clear();
    	CommonUtil.logInfo("msg", "  add  timeStr size  "+records.size());
    	int i=0;
		for(OcColleagueDialogRecordForm item : records){
			Date time = item.getSendTime();
			if(lastTime == null){
				lastTime = time;
				String timeStr =  CommonUtil.formatSmartDateTime(time);
				CommonUtil.logInfo("msg", "  add  timeStr:  "+timeStr+" index: "+i);
				timeLabels.put(i, timeStr);
			}else if(Math.abs(time.getTime() - lastTime.getTime()) < 1000 * 60){
				
			}else{
				// A record a minute or more from the last label gets its own label and becomes the
				// new reference. Because of Math.abs, a record up to a minute earlier than the
				// reference is grouped with it as well.
				lastTime = time;
				String timeStr =  CommonUtil.formatSmartDateTime(time);
				CommonUtil.logInfo("msg", "  add  timeStr:  "+timeStr+"  index: "+i);
				timeLabels.put(i, timeStr);
			}
			i++;
		}
    }
	
    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return this.records.size();
	}

	@Override
	public Object getItem(int position) {
		// Same clamping as the other adapters: an empty list gives null, and a position past the
		// end gives the last record.
		int len = records.size();
		if(len < 1){
			return null;
		}else{
			if(position >= len){
				position = len - 1;
			}
			return records.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			// A fresh row is built on every call and convertView is never reused, so each row
			// always gets the layout for its own sender.
			OcColleagueDialogRecordForm record = records.get(position);
			int resource = R.layout.zap_ol_messageme;
			// Records whose sender id matches customerId use the messageme layout, and all others
			// use messagehe.
			if(NumberUtils.isEqualsInt(customerId, record.getSenderId())){
				resource = R.layout.zap_ol_messageme;
			}else {
				resource = R.layout.zap_ol_messagehe;
			}
			
			String html = record.getRecContent();
			currentRow = new LinearLayout(this.context);
	        inflater.inflate(resource, currentRow, true);
	        messageLayout = (LinearLayout) currentRow.findViewById(R.id.messageLayout);
	        
	        // 访客信息
	        View avatarView = currentRow.findViewById(R.id.visitor_row_icon);
	        if(avatarView != null) avatarView.setVisibility(View.GONE);
	        
	        // 客服头像
	        View csrAvatarView = currentRow.findViewById(R.id.customer_row_icon);
	        if(csrAvatarView != null) csrAvatarView.setVisibility(View.GONE);
	        
	        // 客服昵称
	        View csrNameView = currentRow.findViewById(R.id.messagedetail_row_name);
	        if(csrNameView != null) csrNameView.setVisibility(View.GONE);
	        
	        // 时间
	        TextView timeView = (TextView) currentRow.findViewById(R.id.messageTimes);
	        if(timeView != null) {
	        	// Only positions that rebuildTimeLabels gave a label show the time view.
	        	String timeStr = timeLabels.get(position);
	        	CommonUtil.logInfo("msg", "  show  timeStr:  "+timeStr+"  position: " +position);
	        	if(CommonUtil.isEmpty(timeStr)){
	        		timeView.setVisibility(View.GONE);
	        	}else{
	        		timeView.setVisibility(View.VISIBLE);
	        		timeView.setText(timeStr);
	        	}
	        }
	        
	        contentView = (TextView) currentRow.findViewById(R.id.messagedetail_row_text);
	        if(contentView != null) contentView.setTextSize(textSize);
	        
	        
	        // parseLinks returns the found link URL at index 0 and the text to render at index 1;
	        // when no URL is found, the raw HTML is rendered instead.
	        String[] parseHtml = HtmlUtils.parseLinks(html,contentView);
	        String linkUrl = parseHtml[0];
	        String text = parseHtml[1];
	        
	        boolean isExistUrl = CommonUtil.isNotEmpty(linkUrl);
	        if(!isExistUrl) text = html;
	        contentView.setClickable(true);
	        contentView.setMovementMethod(LinkMovementMethod.getInstance());
	        // Image tags are rewritten by replaceImageLinks before parsing. Each image source is
	        // resolved by name to a drawable resource and drawn 30 dp square, and a failed lookup
	        // yields null for that image.
	        Spanned span = Html.fromHtml(HtmlUtils.replaceImageLinks(text,context.getString(R.string.html_img_link_dis)),new Html.ImageGetter(){
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					try {
						Resources resources = currentRow.getResources();
			        	drawable = resources.getDrawable(CommonUtil.getDrawableId(source));
			        	int size = 30;
						size = AppUtil.dpToPx(context,size);
			        	drawable.setBounds(0, 0, size, size);
					} catch (Exception e) {
						drawable = null;
					}
					return drawable;
				}
			}
        	,null);
	        if(isExistUrl){
	        	// Only rows that contain a link carry their record as the text view's tag.
	        	contentView.setTag(record);
	        	// Spans are read from the parsed text and every span is cleared on a copy. Only
	        	// URL and image spans are then put back at their old ranges, so any other styling
	        	// from the HTML is dropped in this branch.
	        	int end = span.length();
	        	
	        	ImageSpan[] imgs = span.getSpans(0, end, ImageSpan.class);
	        	CommonUtil.logInfo("msg", "  文字、表情、图片  imgs:"+imgs.length);
	        	
	        	URLSpan[] links = span.getSpans(0, end, URLSpan.class);
	        	SpannableStringBuilder style = new SpannableStringBuilder(span);
	        	style.clearSpans(); // should clear old spans

	        	if (links != null && links.length > 0) {
	        		for (URLSpan url : links) {
	        			CommonUtil.logInfo("msg", "  文字、表情、图片 2 url:"+url.getURL());
	        			// Each URLSpan is replaced by a LinkSpan over the same range, which draws
	        			// and handles the link instead.
	        			LinkSpan myURLSpan = new LinkSpan(context,url.getURL(),title);
	        			style.setSpan(myURLSpan,span.getSpanStart(url),span.getSpanEnd(url),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        		}
	        	}


	        	if(imgs != null && imgs.length > 0){
	        		for (ImageSpan imgSpan : imgs) {
	        			style.setSpan(imgSpan,span.getSpanStart(imgSpan),span.getSpanEnd(imgSpan),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        		}
	        	}
	        	CommonUtil.logInfo("msg", "  文字、表情、图片 2 style:"+style);
	        	contentView.setText(style);
	        }else{
	        	contentView.setText(span);
	        }
			
			return currentRow;
		}catch(Exception e){
			CommonUtil.logError("显示本地消息adapter getView", e);
			currentRow = new LinearLayout(context);
		}
		return currentRow;
	}

	/**
	 * Click handler for links in a message, drawn blue without an underline. The chat title is
	 * passed on to whatever page or dialog it opens.
	 */
	private static class LinkSpan extends ClickableSpan {

		private Context context;
		private String url;
		private String title;

		LinkSpan(Context context,String url,String title) {
			this.context = context;
			this.url = url;
			this.title = title;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(context.getResources().getColor(R.color.blue));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			CommonUtil.logInfo("msg", " MyURLSpan: "+url);
			// A static flag on ColleagueListDialogPage can switch off every link click.
			if(CommonUtil.isEmpty(url) || ColleagueListDialogPage.linkClickDisabled){
				return;
			}

			// Matches an optional http, https, ftp or ftps scheme, then a host of word characters
			// and dots that ends in .com, .en, .org or .net or is followed by a colon and digits,
			// then an optional port, path and query or fragment. find accepts a match anywhere in
			// the string, so example.org/a inside longer text opens WebActivity.
			String regex = "(((ht|f)tps?://)?([\\w.]+((\\.(com|en|org|net))|(:[\\d.]+)))(:\\d+)?(/[\\w._-]*)*([?#].*)?)";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(url);
			boolean isUrl = matcher.find();
			if (isUrl) {
				Map<String,Object> values = new HashMap<String,Object>();
				values.put("title", title);
				values.put("url", url);
				AppUtil.startActivityWithData(context, values, WebActivity.class);
			} else {
				// Seven or more characters of digits and hyphens, starting and ending with a digit
				// (such as 010-1234567), count as a phone number and open a MessageMenuDialog.
				// Text matching neither pattern does nothing.
				regex = "\\d[-\\d]{5,}\\d";
				pattern = Pattern.compile(regex);
				matcher = pattern.matcher(url);
				boolean isTel = matcher.find();
				if (isTel) {
					MessageMenuDialog dd = new MessageMenuDialog(context, null,title,url);
		            dd.show();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {}
	

	/**
	 * Turns the three text views white while the layout is pressed or dragged over, and restores
	 * black, black and blue on any other action.
	 */
	public void bindRowListeners(final TextView contextView,final TextView sendTime,final TextView timeView,LinearLayout imageLayout){
		
		imageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		imageLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				contextView.setTextColor(Color.WHITE);
				sendTime.setTextColor(Color.WHITE);
				timeView.setTextColor(Color.WHITE);
				
				new AlertDialog.Builder(context)
						.setTitle("当前是长按操作")
						.setMessage("准备写个菜单").create().show();
				// Returning true consumes the long press once the dialog is shown.
				return true;
			}
		});
		
		imageLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					contextView.setTextColor(Color.WHITE);
					sendTime.setTextColor(Color.WHITE);
					timeView.setTextColor(Color.WHITE);
					break;

				default:
					contextView.setTextColor(Color.BLACK);
					sendTime.setTextColor(Color.BLACK);
					timeView.setTextColor(Color.BLUE);
					break;
				}
				// Returning false leaves the event unconsumed, so click and long-click handling
				// still run.
				return false;
			}
		});
	}
}
