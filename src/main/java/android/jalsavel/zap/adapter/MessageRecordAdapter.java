/*
 * Renders the chat records of one dialog session as list rows. Each row is a new LinearLayout
 * whose layout is picked from the record type and message kind (text, image, voice, robot form or
 * system), and its controls are filled and wired in one pass. Outgoing messages are tracked by
 * local id: pendingRecords holds records waiting at local status 10, and sendingIds holds ids that
 * show a spinner for a limited time; a pending id that is not in sendingIds gets a resend button.
 * timeLabels maps list positions to time headers and is rebuilt by the mutating methods that shift
 * positions, while progressMap and progressLayouts carry per-image upload percentages from
 * startProgress, updateProgress and finishProgress into the rows. Clicks on icons, resend buttons
 * and links go through onClick and MyURLSpan, which open activities, dialogs or a handler message.
 */
package android.jalsavel.zap.adapter;

import android.annotation.SuppressLint;
import cn.jalsavel.utils.NumberUtils;
import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.jalsavel.R;
import android.jalsavel.VoicePlayer;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.chat.DialogController;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.localdb.dialog.ChatRepository;
import android.jalsavel.dialog.MessageDialog;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.task.ImageDownloadTask;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlImageGetter;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.util.StorageUtil;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.jalsavel.zap.activity.KSShowPhotoActivity;
import android.jalsavel.zap.activity.PcCustomerInfoActivity;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.jalsavel.zap.activity.WebActivity;
import android.jalsavel.zap.customui.MessageMenuDialog;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Covers the deprecated Resources.getColor and getDrawable calls used throughout row building.
 */
@SuppressWarnings("deprecation")
public class MessageRecordAdapter extends BaseAdapter implements View.OnClickListener,View.OnLongClickListener {
	
    /**
     * The caller's list itself, not a copy: clear, addAll, set and remove here change the caller's
     * list as well.
     */
    private List<TdDialogRecordForm> records;
    
    /**
     * Session item: its dialog type turns on read labels, its recId filters syncDialogs, and its
     * name becomes the title or sender label in link handling.
     */
    private MobileDialogItem listener;
    
    private Context context;
    
    private boolean clickable;
    
    /**
     * Obtained lazily from ServiceManager's sync service by getCustomerManager.
     */
    private ChatSession customerManager;
    
    /**
     * Read once in the constructor from AppUtil.getWordSize and applied to each row's main text
     * view.
     */
    private int textSize;
    
    /**
     * Filled on the first getCurrentCustomerId call and then reused; nothing here resets it.
     */
    private PcCustomerInfo customerInfo;
    
    /**
     * Image download mode from preferences: 1 downloads missing images at once, 2 only on Wi-Fi,
     * and any other value never starts a download.
     */
    private int imgDownMode;
    
    /**key:localMsgId**/
    private Map<Long, TdDialogRecordForm> pendingRecords;
    
    /**
     * Ids in this set show a progress bar instead of a resend button; markSending removes them
     * after 10 s and markSendFailed after 1 s.
     */
    private Set<Long> sendingIds;//发送中的消息
    /** 语音播放器 */
    private VoicePlayer voicePlayer;
    
    /**
     * Set in the constructor from the dialog type; when true each non-811 row shows a read or
     * unread label.
     */
    private boolean showReadStatus = false;
    
    @SuppressLint("UseSparseArrays") 
    private Map<Integer,String> timeLabels;
    
    /**
     * Upload percent per image path; a key being present also hides the resend button for that
     * image.
     */
    private Map<String, Integer> progressMap;
    /**
     * Progress views registered by getView for local images still uploading, so updateProgress can
     * change their text without a redraw.
     */
    private Map<String, LinearLayout> progressLayouts;
    
    /**
     * Shared row fields: getView sets them anew on every call, so they only describe the row built
     * last.
     */
    LinearLayout itemLayout;
    
    LinearLayout messageLayout;
    
    ImageButton resendButton;
    
    TextView nameText;
    
    TextView extraText;
    
    TextView statusText;

    LayoutInflater inflater;

    @SuppressLint("UseSparseArrays") 
	public MessageRecordAdapter(Context context, List<TdDialogRecordForm> records, MobileDialogItem listener) {
        // Defaults to clickable, so customer and visitor icons get click handlers.
        this(context, records, listener, true);
    }

    @SuppressLint("UseSparseArrays") 
	public MessageRecordAdapter(Context context, List<TdDialogRecordForm> records, MobileDialogItem listener, boolean clickable) {
        this.records = records;
        this.listener = listener;
        this.context = context;
        this.clickable = clickable;
        this.pendingRecords = new HashMap<Long, TdDialogRecordForm>();
        this.sendingIds = new HashSet<Long>();
        this.timeLabels = new HashMap<Integer, String>();
        // Must run after timeLabels is created, because collectPendingRecords ends by calling
        // updateTimeLabels.
        this.collectPendingRecords();
        this.inflater = LayoutInflater.from(context);
        this.progressMap = new HashMap<String,Integer>();
        this.progressLayouts = new HashMap<String,LinearLayout>();
        // Preference default 2 means Wi-Fi-only download when nothing was saved.
        this.imgDownMode = SharedPrefsUtil.getValue(context, "img_downMode", 2);
        this.textSize = AppUtil.getWordSize(context);
        // listener must not be null here. A null dialog type is not in the list, so read labels
        // stay off.
        Integer type = listener.getDialogType();
        List<Integer> types = new ArrayList<Integer>();
        types.add(15);
        types.add(151);
        types.add(152);
        types.add(153);
        types.add(154);
        types.add(155);
        types.add(156);
        types.add(157);
        // Read labels are shown only for dialog types 15 and 151 through 157.
        if(types.contains(type)){
        	this.showReadStatus = true;
        }
    }
    
	
    /**
     * Rebuilds the contents in place. A null list leaves it empty and skips collectPendingRecords,
     * so neither the time labels nor existing pendingRecords entries are touched; getCount returns
     * 0 anyway.
     */
    public void replaceRecords(List<TdDialogRecordForm> list) {
    	records.clear();
    	if(list!=null){
    		records.addAll(list);
    		// Re-scans for status-10 records and rebuilds time labels for the new positions.
    		collectPendingRecords();
    	}
        notifyDataSetChanged();
    }
    
    /**
     * Inserts older history at the top; list must be non-null. Every position shifts by
     * list.size(), so the labels are rebuilt. Prepended records are not scanned for pending
     * status.
     */
    public void prependRecords(List<TdDialogRecordForm> list) {
    	records.addAll(0,list);
    	updateTimeLabels();
        notifyDataSetChanged();
    }


   /**
    * Swaps the first record with the same local id for the given one, at the same index. A null
    * local id or no match changes nothing, and neither labels nor the view are refreshed; callers
    * handle that.
    */
   public void updateRecord(TdDialogRecordForm record){
	   Long localId = record.getLocalId();
	   if(localId==null){
		   return;
       }
	   for(int i=0;i<records.size();i++){
		   TdDialogRecordForm tdDialogRecordForm = records.get(i);
		   if(localId.equals(tdDialogRecordForm.getLocalId())){
			   records.remove(i);
			   records.add(i,record);
			   break;
		   }
	   }
   }
	

    /**
     * Content starting with the undo marker replaces the original record with the same local id
     * instead of being appended. Other records replace the one with the same local id (its newer state).
     * Records with a null local id are always appended.
     */
    public void addRecord(TdDialogRecordForm record) {
    	
    	// getRecContent must be non-null here. An undo record is never appended: if no record with
    	// its local id exists, it is dropped.
    	if(!record.getRecContent().startsWith("┣msg_content_undo§")){
    		
			boolean flag = false;
			for (int i = 0; i < records.size(); i++) {
				TdDialogRecordForm tdDialogRecordForm = records.get(i);
				// A stored null local id is skipped, and a new record with a null id matches
				// nothing, so it falls through to the append below.
				if (tdDialogRecordForm.getLocalId() != null && tdDialogRecordForm.getLocalId().equals(record.getLocalId())) {// 避免重复：换成新的状态
					records.set(i, record);
					flag = true;
					break;
				}
			}
			if (!flag) {
				records.add(record);
			}
			
		}else{// 撤回消息：替换原记录
			updateRecord(record);
		}
    	
    	// Runs for both branches because an append or a replacement can change the gap between
    	// neighbouring times.
    	updateTimeLabels();
		
        Long localId = record.getLocalId();
        Integer localStatus = record.getLocalStatus();
        // Example: a record with localId 42 and status 10 is pending and spinning; getView shows
        // its progress bar, and after 10 s, if 42 is still pending, a redraw shows the resend
        // button instead.
        if(localId!=null && localId!=0 && localStatus!=null && localStatus==10){//发送中
        	pendingRecords.put(localId, record);
            markSending(localId);
        }
        notifyDataSetChanged();
    }
    
    /** 清空列表（不刷新） */
    public void clearRecords() {
    	// Leaves timeLabels, pendingRecords and sendingIds as they are and does not notify the
    	// list; callers must refresh.
    	records.clear();
    }

    /** 从本地库重新读出这条本地消息（localId），替换列表中的同一条并刷新 */
    public void updateRecord(Long localId) {
    	// When the service is missing, the id is null or the store has no such record, nothing
    	// changes and no redraw happens.
    	ChatRepository store = ServiceManager.getInstance().getUploadService();
    	TdDialogRecordForm fresh = localId == null || store == null ? null : store.findRecordByLocalId(localId);
    	if (fresh != null) {
    		updateRecord(fresh);
    		notifyDataSetChanged();
    	}
    }

    /** 本地消息(localId)已送达：不再等待重发 */
    public void removePending(Long localId) {
    	// Marks the record as delivered (status 11), which fails the status-10 test in getView, so
    	// neither the resend button nor the spinner appears. This works because the map holds the
    	// same object that sits in records.
    	TdDialogRecordForm record = localId == null ? null : pendingRecords.remove(localId);
    	if (record != null) {
    		record.setLocalStatus(11);
    		notifyDataSetChanged();
    	}
    }

    /** 手机端消息同步：只处理本会话的记录；等待重发的算已送达，列表中没有的（按 id、localId）加到末尾 */
    public void syncDialogs(List<TdDialogRecordForm> dialogs, MobileDialogItem item) {
    	// Ignored unless both arguments are present and the item's recId equals this session's per
    	// NumberUtils.isEqualsLong.
    	if (dialogs == null || item == null || !NumberUtils.isEqualsLong(listener.getRecId(), item.getRecId())) {
    		return;
    	}
    	for (TdDialogRecordForm dialog : dialogs) {
    		if (dialog == null) {
    			continue;
    		}
    		// Every incoming record first clears any pending state for its local id, even when it
    		// is already listed.
    		removePending(dialog.getLocalId());
    		boolean found = false;
    		// A record counts as present when either its server id or its local id equals that of
    		// any listed record. Example: incoming id 7 and localId null matches a row with id 7;
    		// incoming id null and localId 42 matches a row with localId 42.
    		for (TdDialogRecordForm r : records) {
    			found = found || (dialog.getId() != null && dialog.getId().equals(r.getId()))
    					|| (dialog.getLocalId() != null && dialog.getLocalId().equals(r.getLocalId()));
    		}
    		if (!found) {
    			// Unmatched records go to the end in input order, without sorting by time.
    			records.add(dialog);
    		}
    	}
    	updateTimeLabels();
    	notifyDataSetChanged();
    }

	/**标记为发送中**/
    private void markSending(final Long localId){
	 	// new Handler() binds to the calling thread's Looper, so this must be called on a Looper
	 	// thread, normally the main thread; the runnable runs there after 10 s.
	 	sendingIds.add(localId);
	 	new Handler().postDelayed(new Runnable() {  
            public void run() {  
            	sendingIds.remove(localId);
            	// The redraw is only needed when the id still waits, since only then does the
            	// resend button have to appear.
            	if (pendingRecords.containsKey(localId)) {
           			notifyDataSetChanged();
           		}
            }
        }, 10*1000);
    }
    
    /**
     * Marks an upload as started at 0 %; getView then hides this image's resend button and can
     * show progress.
     */
    public void startProgress(String imgPath){
    	progressMap.put(imgPath, 0);
    }

    /**
     * Stores the percent and, when a row registered a progress view for the path, writes e.g.
     * "45%" into it directly.
     */
    public void updateProgress(String imgPath,int percent){
    	progressMap.put(imgPath, percent);
    	LinearLayout progressView = progressLayouts.get(imgPath);
    	if(progressView!=null){
    		TextView progressText = (TextView)progressView.findViewById(R.id.messagedetail_row_progresstext);
    		if(progressText!=null){
    			progressText.setText(percent+"%");
    		}
    	}
    }
    
    /**
     * Hides the progress view and forgets the path in both maps, so later redraws show no progress
     * and the resend button can return.
     */
    public void finishProgress(String imgPath){
    	LinearLayout progressView = progressLayouts.get(imgPath);
    	if(progressView!=null){
			progressView.setVisibility(View.GONE);
    	}
    	progressMap.remove(imgPath);
    	progressLayouts.remove(imgPath);
    }
    
    
    /**
     * Only records with a non-zero local id and status 10 become pending; other statuses are
     * ignored here.
     */
    private void collectPendingRecords() {
        for (TdDialogRecordForm tdDialogRecordForm : records) {
        	 Long localId = tdDialogRecordForm.getLocalId();
             Integer localStatus = tdDialogRecordForm.getLocalStatus();
             if(localId!=null && localId!=0 && localStatus!=null){
            	 if(localStatus==10){//消息的状态为等待发送
            		 pendingRecords.put(localId, tdDialogRecordForm);
            	 }
             }
		}
    	updateTimeLabels();
    }
    
    /**
     * Walks records in order. The first record always gets a label; each later one gets a label
     * when it is at least 60 s away from the last labelled record, not from its direct neighbour.
     * Example: 10:00:00, 10:00:40 and 10:01:10 produce labels at indexes 0 and 2, the last being
     * 70 s after the first.
     */
    public void updateTimeLabels() {
    	Date tempTime = null;
    	timeLabels.clear();
    	int i=0 ;
        for (TdDialogRecordForm tdDialogRecordForm : records) {
        	Date addTime = tdDialogRecordForm.getAddTime();
        	// A null time at the head still gets a label via formatTime (now) but leaves tempTime
        	// null, so the next record is labelled too.
        	if(tempTime==null){
        		String timeStr = formatTime(addTime);
    			CommonUtil.logInfo("msg", "  add  timeStr:  "+timeStr+" index: "+i);
    			timeLabels.put(i, timeStr);
    			tempTime = addTime;
    		}else if(Math.abs(addTime.getTime() - tempTime.getTime()) >= 60*1000){
    			String timeStr = formatTime(addTime);
    			CommonUtil.logInfo("msg", "  add  timeStr:  "+timeStr+"  index: "+i);
    			timeLabels.put(i, timeStr);
    			tempTime = addTime;
    		}
        	i++;
		}
    }
    
    /**取消消息发送中（置为失败）**/
    public void markSendFailed(final Long localId){
	 	// After 1 s the record leaves sendingIds and stays in pendingRecords with local status 10,
	 	// so its resend button shows. The list is redrawn only when the id is still pending.
	 	new Handler().postDelayed(new Runnable() {  
            public void run() {  
            	// The id leaves sendingIds even when it is null or no longer pending.
            	sendingIds.remove(localId);
            	if(localId!=null){
            		TdDialogRecordForm recordForm = pendingRecords.get(localId);
            		if(recordForm!=null){
            			recordForm.setLocalStatus(10);
                		notifyDataSetChanged();
            		}
            	}
            }
        }, 1000);
    }
    
    /** 收集聊天记录中的图片消息 */
    private List<String[]> collectImageRecords() {
		List<String[]> imgList = new ArrayList<String[]>();
		for (TdDialogRecordForm tdDialogRecordForm : records) {
			String recContent = tdDialogRecordForm.getRecContent();
			if ("image".equalsIgnoreCase(HtmlUtils.getMsgType(recContent))) {
				String imgUrl = HtmlUtils.getImagePath(recContent);
				if (CommonUtil.isNotEmpty(imgUrl)) {
					String senderName = CommonUtil.toStr(tdDialogRecordForm.getSender());
					String sendTime = this.formatTime(tdDialogRecordForm.getAddTime());
					imgList.add(new String[] { imgUrl, senderName, sendTime });
				}
			}
		}
		return imgList;
	}

	
	@Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
    	// Returns null for an empty list and clamps positions past the end to the last record; for
    	// 3 records, position 5 yields index 2.
    	Object tdDialogRecord = null;
        int length = records.size();
        if (length<1) {
            return tdDialogRecord;
        }
        int index = position;
        if (index+1>length) {
            index = length -1;
        }
        tdDialogRecord = records.get(index);
        return tdDialogRecord;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, matching hasStableIds returning false.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1; 
    }
    
    @Override
    public boolean hasStableIds() {
      return false;
    }
    
    /**
     * The recycled view is never used; a fresh container is inflated on every call.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	// Any failure while building the row is logged, and the partly filled layout, or null if
    	// it was never created, is returned.
    	try {
    		itemLayout = null;
    		TdDialogRecordForm tdDialogRecordForm = records.get(position);
    		int layoutId = 0;
    		int recType = 0;
    		// msgType 811 forces type 2, the own-side layout, whatever getRecType says.
    		if(tdDialogRecordForm.getMsgType()!=null && tdDialogRecordForm.getMsgType()==811){
    			recType = 2;
    		}else{
    			recType = tdDialogRecordForm.getRecType();
    		}
    		String msgType = HtmlUtils.getMsgType(tdDialogRecordForm.getRecContent());
    		String senderName = tdDialogRecordForm.getSender();
    		
    		int nameColorId = R.color.gray;
    		
    		// Types 2, 5 and 7 use own-side layouts, 1 and unknown types the other side, and 3 the
    		// system layout with the sender name cleared.
    		switch (recType) {
    		case 1:// 客户的消息
    			nameColorId = R.color.gray;
    			if ("image".equalsIgnoreCase(msgType)) {
    				layoutId = R.layout.zap_ol_messagehe_img;
    			} else {
    				layoutId = R.layout.zap_ol_messagehe;
    			}
    			break;
    		case 2:// 客服自己的消息
    		case 5:
    		case 7:
    			nameColorId = R.color.gray7;
    			if ("image".equalsIgnoreCase(msgType)) {
    				layoutId = R.layout.zap_ol_messageme_img;
    			}else if ("robotForm".equalsIgnoreCase(msgType)) {
    				layoutId = R.layout.zap_ol_messageme_robot_form;
    			}  else {
    				layoutId = R.layout.zap_ol_messageme;
    			}
    			break;
    		case 3:// 系统消息
    			nameColorId = R.color.white;
    			senderName = "";
    			layoutId = R.layout.zap_ol_messagesys;
    			break;

    		default:
    			nameColorId = R.color.gray;
    			layoutId = R.layout.zap_ol_messagehe;
    			break;
    		}
    		
    		// Always true because itemLayout was nulled at the top, so each row gets its own
    		// container and the inflated layout is attached into it.
    		if(itemLayout==null){
    			itemLayout = new LinearLayout(context);
    		}
    		inflater.inflate(layoutId, itemLayout,true);
    		TextView messageTime = (TextView) itemLayout.findViewById(R.id.messageTimes);
   			if(messageTime!=null){
    			// Rows without an entry in timeLabels hide the header; see updateTimeLabels.
    			String timeLabel = timeLabels.get(position);
    			if(CommonUtil.isEmpty(timeLabel)){
    				messageTime.setVisibility(View.GONE);
    			}else {
    				messageTime.setVisibility(View.VISIBLE);
    				messageTime.setText(timeLabel);
    			}
    		}
			resendButton = (ImageButton) itemLayout.findViewById(R.id.resend);
    		
    		if(resendButton!=null){
    			Long localId = tdDialogRecordForm.getLocalId();
    			Integer localStatus = tdDialogRecordForm.getLocalStatus();
    			
    			// 发送中的消息显示进度条，等待发送且不在发送中的消息显示重发按钮
    			if(localId==null || localId==0 || localStatus==null || localStatus!=10 || sendingIds.contains(localId)){
    				resendButton.setVisibility(View.GONE);
    				ProgressBar progressBar = (ProgressBar) itemLayout.findViewById(R.id.progressBar);
			  		if(progressBar!=null){
			  			if(sendingIds.contains(localId)){
							progressBar.setVisibility(View.VISIBLE);
			  			}else{
			  				progressBar.setVisibility(View.GONE);
			  			}
			  		}
    			}else{
    				
    				// For own image rows, an upload still tracked in progressMap keeps the resend
    				// button hidden so the image is not resent mid-upload.
    				if(layoutId==R.layout.zap_ol_messageme_img){
    					String imgPath = HtmlUtils.getImagePath(tdDialogRecordForm.getRecContent());
            			
            			if(progressMap.containsKey(imgPath)){
            				resendButton.setVisibility(View.GONE);
            			}else{
            				resendButton.setVisibility(View.VISIBLE);
            				// The record is kept in the tag so onClick knows what to resend.
            				resendButton.setTag(tdDialogRecordForm);
            				resendButton.setOnClickListener(this);
            			}
    				}else{
    					resendButton.setVisibility(View.VISIBLE);
    					resendButton.setTag(tdDialogRecordForm);
        				resendButton.setOnClickListener(this);
    				}
    			}
    		}
    		Integer cusTomerId = tdDialogRecordForm.getCustomerId();
    		TextView nameText = (TextView) itemLayout.findViewById(R.id.messagedetail_row_name);
    		
    		if(nameText!=null){//客服、访客、会话记录昵称显示
	    		CommonUtil.logInfo("msg", " 聊天记录显示的问题 cusTomerId ： "+cusTomerId +"  senderName:"+senderName);
	    		// Without a customer id, or for robot rows, the sender name is shown, prefixed
	    		// with the 811 label for own-side 811 rows; an empty name hides the field.
	    		if(cusTomerId==null || cusTomerId==0 || recType == 5){
	    			if(CommonUtil.isEmpty(senderName)){
	    				nameText.setVisibility(View.GONE);
	    			}else{
	    				nameText.setVisibility(View.VISIBLE);
				    	nameText.setTextColor(context.getResources().getColor(nameColorId));
				    	if(Integer.valueOf(811).equals(tdDialogRecordForm.getMsgType()) && recType == 2){
				    		senderName = "[离线消息]"+"  "+senderName;
				    	}
				    	nameText.setText(senderName);
	    			}
	    		}else{
	    			// The signed-in user's own rows hide the name unless they are 811 messages,
	    			// which show the label plus the display name, falling back to the sender name.
	    			if(cusTomerId.equals(getCurrentCustomerId())){
	    				if(Integer.valueOf(811).equals(tdDialogRecordForm.getMsgType()) && recType == 2){
		    				nameText.setVisibility(View.VISIBLE);
		    				String displayName = CommonUtil.getDisplayName(cusTomerId);
		    				if(displayName==null || displayName.isEmpty()){
		    					displayName = senderName;
		    				}
		    				nameText.setText("[离线消息]"+"  "+displayName);
		    				nameText.setTextColor(context.getResources().getColor(nameColorId));
		    			}else{
		    				nameText.setVisibility(View.GONE);
		    			}
	    			}else if(null!=getCustomerManager().getCustomerById(cusTomerId)){
	    				nameText.setVisibility(View.VISIBLE);
	    				String displayName = CommonUtil.getDisplayName(cusTomerId);
	    				if(Integer.valueOf(811).equals(tdDialogRecordForm.getMsgType()) && recType == 2){
	    					displayName = "[离线消息]"+"  "+displayName;
	    				}
	    				nameText.setText(displayName);
	    				nameText.setTextColor(context.getResources().getColor(nameColorId));
	    			}else{
	    				nameText.setVisibility(View.GONE);
	    			}
	    		}
    		
    			//昵称点击
    			View customerIcon = itemLayout.findViewById(R.id.customer_row_icon);
	    		// Only own-side rows with a customer id get a clickable avatar; the tag carries
	    		// the id for onClick.
	    		if(customerIcon!=null && cusTomerId!=null && clickable && recType == 2){
		    		customerIcon.setOnClickListener(this);
		    		customerIcon.setTag(cusTomerId);
			    }
    		}else {
    			//访客头像点击
    			View visitorIcon = itemLayout.findViewById(R.id.visitor_row_icon);
		    	if(visitorIcon!=null && clickable){
				    visitorIcon.setOnClickListener(this);
				    visitorIcon.setTag(listener);
		    	}
			}
    		
    		View rowIcon = itemLayout.findViewById(R.id.messagedetail_row_icon);
    		if(rowIcon!=null){
	    		rowIcon.setOnClickListener(this);
    		}
    		
    		messageLayout = (LinearLayout) itemLayout.findViewById(R.id.messageLayout);
    		if(messageLayout!=null){
    			// onLongClick returns false, so long presses are not consumed.
    			messageLayout.setOnLongClickListener(this);
    		}
    		
    		final TextView contentText = (TextView) itemLayout.findViewById(R.id.messagedetail_row_text);
    		if(contentText!=null){
                // Uses the size from AppUtil.getWordSize; robot form parts below set their own
                // fixed sizes.
                contentText.setTextSize(textSize);
    		}
    		//机器人消息
    		if(5==recType){
                if("robotForm".equals(msgType)){
                	// The robot-form layout is expected to contain messageLayout; the form is
                	// built into a 260 dp wide column added to it.
                	LinearLayout messageLayout = (LinearLayout)itemLayout.findViewById(R.id.messageLayout);
                	LinearLayout linearLayout = new LinearLayout(context);
                	linearLayout.setOrientation(LinearLayout.VERTICAL);
                	int dpToPx = AppUtil.dpToPx(context, 260);
                	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx,LinearLayout.LayoutParams.WRAP_CONTENT);
                	linearLayout.setLayoutParams(layoutParams);
                	messageLayout.addView(linearLayout);
                	String recContent= tdDialogRecordForm.getRecContent();
            		// The greedy group and the loop keep only the last match; without a match
            		// formData stays empty and no form is built.
            		String pattern = "<div style='display:none'>(.*)</div>";
            		Pattern p =Pattern.compile(pattern,Pattern.CASE_INSENSITIVE);
            		Matcher m = p.matcher(recContent);
            		String formData = "";
            		while (m.find()) {
                    	try {
                    		String group = m.group(1);
    						if(group!=null)
    							formData = group;
    					} catch (Exception e) {
    					}
                    }
            		if(!"".equals(formData)){
                    	// The JSON gives the answer text, a tip title, a related-question list, a
                    	// long tip, a faq id and the feedback and transfer flags.
                    	JSONObject parseObject = JSONObject.parseObject(formData);
                    	String content = parseObject.getString("content");
                    	String tipTitle = parseObject.getString("tipTitle");
                    	String tipDescLong = parseObject.getString("tipDescLong");
                    	JSONArray relatedList =parseObject.getJSONArray("relateList");
                    	String faqId = parseObject.getString("faqId");
                    	String isFeedBack = parseObject.getString("isFeedBack");
                    	boolean isArtificial = CommonUtil.isTrue(parseObject.getBoolean("isArtificial"));
                    	boolean isfeedback = CommonUtil.isTrue(parseObject.getBoolean("isFeedBack"));
                    	if(!CommonUtil.isEmpty(content)){
                    		// Newlines become spaces before breaks become newlines, then every tag
                    		// is removed. Example: "a\nb<br/><b>c</b>" becomes "a b\nc".
                    		content = content.replace("\n", " ");
                    		content = content.replace("<br/>", "\n");
                    		// 替换所有标签
                    		content= content.replaceAll("<[.[^>]]*>","");
                    		final TextView contentTextView = new TextView(context);
                        	contentTextView.setText(content);
                        	contentTextView.setTextSize(14);
                        	contentTextView.setPadding(15,15,15,15);
                        	contentTextView.setTextColor(context.getResources().getColor(R.color.white));
                        	int dpToPx2 = AppUtil.dpToPx(context, 260);
                        	contentTextView.setMaxWidth(dpToPx2);
                        	linearLayout.addView(contentTextView);
                    	}
                    	if(!CommonUtil.isEmpty(tipTitle)){
                    		TextView contentTextView = new TextView(context);
                    		int dpToPx2 = AppUtil.dpToPx(context, 260);
                    		contentTextView.setMaxWidth(dpToPx2);
                    		// A 1 px high view with a green background serves as a divider line.
                    		contentTextView.setHeight(1);
                    		contentTextView.setBackgroundColor(context.getResources().getColor(R.color.green_line));
                    		contentTextView.setLeft(5);
                    		contentTextView.setRight(5);
                    		contentTextView.setTop(5);
                    		contentTextView.setBottom(5);
                    		linearLayout.addView(contentTextView);
                    		TextView contentTextViewTip = new TextView(context);
                    		contentTextViewTip.setText(tipTitle);
                    		contentTextViewTip.setTextSize(12);
                    		contentTextViewTip.setTextColor(context.getResources().getColor(R.color.green_line));
                    		contentTextViewTip.setPadding(15,15,15,10);
                    		int dpToPx3 = AppUtil.dpToPx(context, 260);
                    		contentTextViewTip.setMaxWidth(dpToPx3);
                    		linearLayout.addView(contentTextViewTip);
                    	}
                    	if(relatedList!=null && relatedList.size()>0){
                    		// The divider is added here only when no tip title drew one above.
                    		if(CommonUtil.isEmpty(tipTitle)){

                        		TextView contentTextView = new TextView(context);
                        		int dpToPx2 = AppUtil.dpToPx(context, 260);
                        		contentTextView.setMaxWidth(dpToPx2);
                        		contentTextView.setHeight(1);
                        		contentTextView.setBackgroundColor(context.getResources().getColor(R.color.green_line));
                        		contentTextView.setLeft(5);
                        		contentTextView.setRight(5);
                        		contentTextView.setTop(5);
                        		contentTextView.setBottom(5);
                        		linearLayout.addView(contentTextView);
                    		}
                    		LinearLayout contentLinearLayout = new LinearLayout(context);
                    		contentLinearLayout.setOrientation(LinearLayout.VERTICAL);
                    		// Each related entry is its own white text line inside a padded
                    		// vertical block.
                    		for (int i = 0; i < relatedList.size(); i++) {
                    			String relatedContent = relatedList.getString(i);
                    			TextView  contentTextView = new TextView(context);
                        		contentTextView.setText(relatedContent);
                        		contentTextView.setTextSize(14);
                        		contentTextView.setTextColor(context.getResources().getColor(R.color.white));
                        		contentTextView.setPadding(5,5,5,5);
                        		contentLinearLayout.addView(contentTextView);
                        		
							}
                    		contentLinearLayout.setPadding(15,0,15,0);
                    		linearLayout.addView(contentLinearLayout);
                    	}
                    	if(!CommonUtil.isEmpty(tipDescLong)){
                    		TextView contentTextView = new TextView(context);
                    		contentTextView.setText(tipDescLong);
                    		contentTextView.setTextSize(12);
                    		contentTextView.setTextColor(context.getResources().getColor(R.color.green_line));
                    		int dpToPx2 = AppUtil.dpToPx(context, 260);
                    		contentTextView.setMaxWidth(dpToPx2);
                    		contentTextView.setPadding(15,10,15,15);
                    		linearLayout.addView(contentTextView);
                    	}
                    	// The feedback row appears when either faq id or the isFeedBack string is
                    	// non-empty; a true flag shows a single "已反馈" label, otherwise two labels
                    	// with icons.
                    	if(!(CommonUtil.isEmpty(faqId)) || !(CommonUtil.isEmpty(isFeedBack)))
                    	{
                    		LinearLayout feedbackLinearLayout = new LinearLayout(context);
                    		feedbackLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    		feedbackLinearLayout.setPadding(15,15,15,15);
                    		TextView  contentTextView = new TextView(context);
                       		int dpToPx2 = AppUtil.dpToPx(context, 260);
                       		contentTextView.setMaxWidth(dpToPx2);
                       		contentTextView.setHeight(1);
                       		contentTextView.setBackgroundColor(context.getResources().getColor(R.color.green_line));
                       		contentTextView.setLeft(5);
                       		contentTextView.setRight(5);
                       		contentTextView.setTop(5);
                       		contentTextView.setBottom(5);
                       		linearLayout.addView(contentTextView);
                    		if(isfeedback){
                    			final TextView fbtextView = new TextView(context);
                        		fbtextView.setTextSize(14);
                        		int dpToPx3 = AppUtil.dpToPx(context, 260);
                            	fbtextView.setWidth(dpToPx3);
                        		fbtextView.setText("已反馈");
                        		fbtextView.setGravity(Gravity.CENTER);
                        		fbtextView.setTextColor(context.getResources().getColor(R.color.green_line));
                        		fbtextView.setPadding(0, 10, 0, 0);
                        		feedbackLinearLayout.addView(fbtextView);	
                    		}else{
                    			final TextView resolvedtextView = new TextView(context);
            					resolvedtextView.setTextSize(14);
            					int dpToPx3 = AppUtil.dpToPx(context, 120);
                            	resolvedtextView.setWidth(dpToPx3);
            					Drawable resolveDrawable = context.getResources().getDrawable(R.drawable.resolved);
            					// The icon is 1.2 times the text size square, shifted 80 px right;
            					// for a 42 px text size that is a 50 by 50 icon spanning x 80 to
            					// 130.
            					resolveDrawable.setBounds(80,0,(int)(resolvedtextView.getTextSize()*1.2)+80,(int)(resolvedtextView.getTextSize()*1.2));
            					resolvedtextView.setTextColor(context.getResources().getColor(R.color.green_line));
            					resolvedtextView.setText("解决");
                        		resolvedtextView.setGravity(Gravity.CENTER);
            					resolvedtextView.setPadding(0,10,0,0);
            					resolvedtextView.setCompoundDrawables(resolveDrawable,null,null,null);

            					final TextView unResolvedtextView = new TextView(context);
            					Drawable unResolvedDrawable = context.getResources().getDrawable(R.drawable.unresolved);
            					unResolvedtextView.setTextSize(14);
            					int dpToPx4 = AppUtil.dpToPx(context, 120);
                            	unResolvedtextView.setWidth(dpToPx4);
            					// Same sizing as above with a 70 px shift.
            					unResolvedDrawable.setBounds(70,0,(int)(unResolvedtextView.getTextSize()*1.2)+70,(int)(unResolvedtextView.getTextSize()*1.2));
            					unResolvedtextView.setTextColor(context.getResources().getColor(R.color.green_line));
            					unResolvedtextView.setText("未解决");
            					unResolvedtextView.setGravity(Gravity.CENTER);
                        		unResolvedtextView.setPadding(0, 10, 0, 0);
                        		unResolvedtextView.setCompoundDrawables(unResolvedDrawable,null,null,null);
            					feedbackLinearLayout.addView(resolvedtextView);
            					feedbackLinearLayout.addView(unResolvedtextView);
                    		}
                    		linearLayout.addView(feedbackLinearLayout);
                    	}
                    	if(isArtificial){
                    		TextView  contentTextView = new TextView(context);
                       		int dpToPx2 = AppUtil.dpToPx(context, 260);
                       		contentTextView.setMaxWidth(dpToPx2);
                       		contentTextView.setHeight(1);
                       		contentTextView.setBackgroundColor(context.getResources().getColor(R.color.green_line));
                       		contentTextView.setLeft(5);
                       		contentTextView.setRight(5);
                       		contentTextView.setTop(5);
                       		contentTextView.setBottom(5);
                       		linearLayout.addView(contentTextView);
                       		TextView transferArtificial = new TextView(context);
                       		Drawable transferArtificialDrawable = context.getResources().getDrawable(R.drawable.switch_artificial);
                       		transferArtificial.setTextColor(context.getResources().getColor(R.color.green_line));
                       		transferArtificial.setGravity(Gravity.CENTER);
                       		transferArtificial.setPadding(0, 10, 0, 0);
                       		// The bounds use the text size read before setTextSize(14) below, so
                       		// they follow the default size, and the icon is shifted 240 px.
                       		transferArtificialDrawable.setBounds(240,0,(int)(transferArtificial.getTextSize()*1.2)+240,(int)(transferArtificial.getTextSize()*1.2));
                       		transferArtificial.setText("转人工");
                       		transferArtificial.setTextSize(14);
                       		transferArtificial.setCompoundDrawables(transferArtificialDrawable,null,null,null);
                       		linearLayout.addView(transferArtificial);
                    	}
            		}
                }else{
                	// Robot rows that are not forms show their content as plain text.
                	String content = HtmlUtils.toPlainText(tdDialogRecordForm.getRecContent());
                    contentText.setText(content);
                }

    		}else{
    			if("voice".equalsIgnoreCase(msgType)){
        			final String voicePath = HtmlUtils.getVoicePath(tdDialogRecordForm.getRecContent());
        			final int mode = recType;
	    			
        			// The voice bubble is one image span whose getter returns the voice icon,
        			// rotated 180 degrees for own-side rows so it faces the other way; on a decode
        			// error the drawable stays null.
        			Spanned spanned = Html.fromHtml("<img src=\"\"/>", new Html.ImageGetter() {
						@Override
	    				public Drawable getDrawable(String source) {
	    					Drawable drawable = null;
	    					try {
	    						Bitmap imgBitmap = BitmapFactory.decodeResource(itemLayout.getResources(), R.drawable.voice_node_playing003);
	    						if(mode==2){
	    							int width = imgBitmap.getWidth();
	    							int height = imgBitmap.getHeight();
	    							Matrix matrix = new Matrix();
	    							matrix.postRotate(180);
	    							Bitmap bitmap = Bitmap.createBitmap(imgBitmap, 0, 0, width , height, matrix, true);
	    							drawable = new BitmapDrawable(itemLayout.getResources(), bitmap);
	    						}else{
	    							drawable = new BitmapDrawable(itemLayout.getResources(), imgBitmap);
	    						}
								drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	    					} catch (Exception e) {
	    					}
	    					return drawable;
	    				}
	    			}, null);
	    			
	    			contentText.setText(spanned);
	        		contentText.setClickable(false);
	    			final ImageButton playButton =  (ImageButton) itemLayout.findViewById(R.id.vClick);
	    			messageLayout = (LinearLayout) itemLayout.findViewById(R.id.messageLayout);
	    			// Tapping the bubble creates one VoicePlayer for the adapter on first use,
	    			// plays the clip and hides the play button.
	    			messageLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
	    					if(voicePlayer==null){
	    						voicePlayer = new VoicePlayer(context);
	    					}
	    					voicePlayer.play(mode, contentText, voicePath,"");
	    					
	    					if(playButton!=null){
	    						playButton.setVisibility(View.GONE);
	    					}
						}
					});
					// && binds tighter than ||: the check applies to every type 1 row and to type
					// 2 rows not sent by the current customer. The file name is the text after the
					// last '/', so ".../v/123.amr" is looked up as "123.amr" in the video
					// directory; the button shows only when that file is missing.
					if(CommonUtil.isNotEmpty(voicePath) && playButton!=null && (1==recType || 2==recType && (cusTomerId==null || !cusTomerId.equals(getCurrentCustomerId())))){
						String filename = voicePath.substring(voicePath.lastIndexOf("/")+1);
		    			String voiceFilePath = StorageUtil.getVideoDir() + filename;
		    			File voiceFile = new File(voiceFilePath); 
		    			if(!voiceFile.exists()){//若语音文件不存在
		    				playButton.setVisibility(View.VISIBLE);
		    			}else{
		    				playButton.setVisibility(View.GONE);
		    			}
					}else{
						if(playButton!=null){
							playButton.setVisibility(View.GONE);
						}
					}
        		}else if("image".equals(msgType)){//图片缩略图
        			final String path = HtmlUtils.getImagePath(tdDialogRecordForm.getRecContent());
    				ImageView imageView = (ImageView) itemLayout.findViewById(R.id.messagedetail_row_image);
    				LinearLayout progressView = (LinearLayout) itemLayout.findViewById(R.id.messagedetail_row_progressview);
    				imageView.setOnClickListener(new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						// Finds this image's position in the viewer list; when the path is
    						// absent the index equals the list size.
    						List<String[]> imgList = collectImageRecords();
    						int index = 0;
    						for (String[] s : imgList) {
								String path2 = CommonUtil.toStr(s[0]);
								if(path.equals(path2)){
									break;
								}
								index = index+1;
							}
    						Map<String, Object> params = new HashMap<String, Object>();
    						params.put("content", imgList);
    						params.put("curIndex", index);
    						AppUtil.startActivityWithData(context, params, KSShowPhotoActivity.class);
    					}
    				});
    				imageView.setLongClickable(true);
    				
    				// A local file means this device sent or stored the image; it is decoded down
    				// to about 200 by 200.
    				File file = new File(path);
    				if(file.exists()){
    					imageView.setImageBitmap(AppUtil.decodeSampledBitmap(file.getPath(), 200, 200));
    					Integer localStatus = tdDialogRecordForm.getLocalStatus();
    					// Progress is shown only while an upload is tracked and the record is
    					// still at status 10; registering the view lets updateProgress refresh it
    					// later.
    					if(progressMap.get(path)!=null && NumberUtils.isEqualsInt(localStatus, 10)){
    						
    						TextView progressText = (TextView)progressView.findViewById(R.id.messagedetail_row_progresstext);
    						progressText.setText(progressMap.get(path)+"%");
    						progressLayouts.put(path,progressView);
				    		progressView.setVisibility(View.VISIBLE);
    					}else{
    						progressView.setVisibility(View.GONE);
    					}
    				}else{
    					// Order of sources: cached thumbnail file, then the remote image at
    					// 200x200 through ImageLoader with a placeholder, plus a background
    					// download when the mode allows.
    					File thumbFile = new File(StorageUtil.cacheFilePath(path));
    					if(thumbFile.exists()){
    						imageView.setImageBitmap(AppUtil.decodeSampledBitmap(thumbFile.getPath(), 100, 100));
    					} else {
    						ImageLoader.getInstance().displayImage(path + "?size=200x200", imageView, AppUtil.createImageOptions(R.drawable.placeholder_image));
    						//下载图片到本地
    						//1自动下载，2仅wifi下自动下载
	        				switch (imgDownMode) {
		            			case 1:
		            				// 本地图片不存在，主动下载图片
		            				ImageDownloadTask downloadTask = new ImageDownloadTask(context, path, StorageUtil.getCacheDir());
		            				downloadTask.execute();
		            				break;
		            			case 2:
		            				if (CommonUtil.isWifiAvailable(context)) {
			            				// 本地图片不存在，主动下载图片
			            				downloadTask = new ImageDownloadTask(context, path, StorageUtil.getCacheDir());
			            				downloadTask.execute();
			            			}
		            				break;
	        				}
	        				
    					}
    					//本地图片不存在
						if(progressView!=null){
							progressView.setVisibility(View.GONE);
				    	}
				    	
    				}
        		}else{
	    			String content = tdDialogRecordForm.getRecContent();
	    			//系统消息替换特殊标记
	    			if(recType==3){//系统信息
	    				// System messages get their tags replaced, with the customer id as text or
	    				// null.
	    				content = CommonUtil.replaceMessageTags(content, tdDialogRecordForm.getCustomerId()!=null ? tdDialogRecordForm.getCustomerId().toString() : null);
	    			}
	    			content = HtmlUtils.formatContent(content,recType);
	    			CommonUtil.logInfo("msg", "  文字、表情、图片targetContent:"+content);
	    			boolean hasUrl = false;
	    			// 是否一个链接
    				String lowerCaseStr = content.toLowerCase();
    				if(lowerCaseStr.startsWith("<a") && lowerCaseStr.endsWith("/a>")){
    					hasUrl = true; 
    				} else{
    					String webPattern = "((?<![<img [a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=;]*])" +
    							"(((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>;]*)?)" +
    							"|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>;]*)?)"+
    							"|([a-zA-Z0-9\\.\\-]+\\.((com)|(cn)|(info)|(org)|(cc)|(hk)|(tw)|(net)|(me)|(tv))(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>;]*)?)))"; 
    					Pattern p=Pattern.compile(webPattern);
    		            Matcher m = p.matcher(content);
    		            StringBuffer sb = new StringBuffer();
    		            while (m.find()) {
    		                String url = m.group();
    		                String l_url = url.toLowerCase();
    		                if(!l_url.startsWith("http://") && !l_url.startsWith("https://")){
    		                	l_url = "http://"+url;
    		                }else{
    		                	l_url = url;
    		                }
    		                String tagurl = "<a href='" + l_url + "'>" + url + "</a>"; 
    		                // quoteReplacement stops '$' or '\' in a URL from being read as group
    		                // references.
    		                m.appendReplacement(sb, Matcher.quoteReplacement(tagurl)); 
    		                hasUrl = true; 
    		            }
    		            m.appendTail(sb);
    		            content = sb.toString();
    				}
	    			// HtmlImageGetter supplies the drawables for img tags such as emoticons.
	    			Spanned spanned = Html.fromHtml(content,new HtmlImageGetter(contentText,context,itemLayout),null);
	        		contentText.setClickable(true);
	        		contentText.setMovementMethod(LinkMovementMethod.getInstance());
	    			
	        		if(hasUrl){
	    				// The record is kept on the view so MyURLSpan can read it when a
	    				// number-like link is tapped.
	    				contentText.setTag(tdDialogRecordForm);
	    				int length = spanned.length();
	    				ImageSpan[] imgSpans = spanned.getSpans(0, length, ImageSpan.class);
	    				URLSpan[] urlSpans = spanned.getSpans(0, length, URLSpan.class);
	    				
	    	    		SpannableStringBuilder spb = new SpannableStringBuilder(spanned);
	    	    		// All spans are cleared and only URL spans, swapped for MyURLSpan, and
	    	    		// image spans are restored, so other styling such as bold is lost on link
	    	    		// rows.
	    	    		spb.clearSpans();
	    	    		
	    	    		if(urlSpans!=null && urlSpans.length>0){
	    	    			for(URLSpan urlSpan : urlSpans){
	    	    				MyURLSpan myURLSpan = new MyURLSpan(context,urlSpan.getURL(),listener);
	    	    				spb.setSpan(myURLSpan, spanned.getSpanStart(urlSpan), spanned.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	    			}
	    	    		}
	    	    		if(imgSpans!=null && imgSpans.length>0){
	    	    			for(ImageSpan imgSpan : imgSpans){
	    	    				spb.setSpan(imgSpan, spanned.getSpanStart(imgSpan), spanned.getSpanEnd(imgSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	    			}
	    	    		}
	    	    		
	    	    		contentText.setText(spb);
	    	    	} else {
	    	    		// Html.fromHtml can leave trailing newlines from block tags; they are
	    	    		// trimmed so the bubble has no blank tail.
	    	    		contentText.setText(trimTrailingWhitespace(spanned));
	    			}
    			}
    		}
    		
    		//已读未读状态
    		if(showReadStatus){
    			// 811 rows never show a read label; an unread label is also turned blue, while a
    			// read one keeps the layout colour.
    			if(!Integer.valueOf(811).equals(tdDialogRecordForm.getMsgType())){
    				boolean isRead = tdDialogRecordForm.isRead();
	        		final TextView readOrUnread = (TextView) itemLayout.findViewById(R.id.isRead);
	        		if(readOrUnread!=null){
	        			readOrUnread.setVisibility(View.VISIBLE);
	        			if(isRead){
	        				readOrUnread.setText("已读");
		        		}else{
		        			readOrUnread.setText("未读");
		        			readOrUnread.setTextColor(context.getResources().getColor(R.color.blue0));
		        		}
	        		}
    			}
    		}
    	} catch (Throwable e) {
    		CommonUtil.logError("显示访客聊天记录adapter getView", e);
        }
    	return itemLayout;
    }
    
    
    /**
     * Returns "" for null; "hi\n \n" becomes "hi", and text made only of whitespace becomes an
     * empty subsequence.
     */
    public static CharSequence trimTrailingWhitespace(CharSequence source) {  
        if (source == null)  
            return "";  
          
        int i = source.length();  
          
        // loop back to the first non-whitespace character  
        while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {  
        }  
          
        return source.subSequence(0, i + 1);  
    }  
    
    @Override
	public void onClick(View v) {
    	// Dispatches on the id of the clicked view; ids without a case do nothing.
    	switch (v.getId()) {
    	case R.id.visitor_row_icon:
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("item", listener);
			AppUtil.startActivityWithData(context, params, VisitorDataActivity.class);
			break;
    	case R.id.customer_row_icon:
    		Object object = v.getTag();
    		// The tag is the customer id; a zero id is ignored, and the signed-in user's own id is
    		// passed as a null extra.
    		if(object!=null && CommonUtil.intValueOfObject(object)!=0){
    			Integer customerId = CommonUtil.toInteger(object.toString());
    			Intent intent = new Intent(context,PcCustomerInfoActivity.class);
    			intent.putExtra("customerId", customerId.equals(getCurrentCustomerId()) ? null : customerId);
    			context.startActivity(intent);
    		}
    		break;
    	case R.id.resend:
    		final ImageButton resendButton = (ImageButton)v;
    		final TdDialogRecordForm tdDialogRecordForm = (TdDialogRecordForm) resendButton.getTag();
    		if(tdDialogRecordForm!=null){
    			final Long localId = tdDialogRecordForm.getLocalId();
	    		if(localId!=null){
	    			String msgType = HtmlUtils.getMsgType(tdDialogRecordForm.getRecContent());
	    			String tipMsg = "消息可能发送失败，是否重新发送？";
	    			if("image".equalsIgnoreCase(msgType)){
	    				tipMsg = "图片发送失败，是否重新发送？";
	    			}
    				final String type = msgType;
    				new MessageDialog(context,"重新发送",tipMsg) {
    					@Override
    					public void onOkClick() {
    						super.onOkClick();
    						// Images are resent through MainHandler with code 150 and the record;
    						// text is resent directly with its original add time and local id,
    						// then spins for 10 s.
    						if("image".equalsIgnoreCase(type)){
    							//通知Handler重新上传图片
    							Message msg = new Message();
				        		msg.what = 150;
				        		msg.obj = tdDialogRecordForm;
				        		MainHandler.getInstance().sendMessage(msg);
    						}else{//resend文字消息
    							Map<String, Object> params = new HashMap<String, Object>();
    							params.put("content", tdDialogRecordForm.getRecContent());
    							params.put("addLocalId", localId);
	    						params.put("checkLocalId", tdDialogRecordForm.getLocalId());
								DialogController.getInstance().resendVisitorMessage(ServiceManager.getInstance().getSyncService().getMobileVisitor(tdDialogRecordForm.getRecId()), tdDialogRecordForm.getAddTime(), params, localId);
								markSending(localId);
								notifyDataSetChanged();
    						}
    					}
    				};
	    		}
    		}
	    	break;
    	case R.id.uploadImg:
    		if(v.getTag() instanceof TdDialogRecordForm){
			}
			break;
		}
    		
    }

    /**
     * Link span that draws blue without underline and routes taps to a web page or a number menu.
     */
    private static class MyURLSpan extends ClickableSpan {
		
    	private Context context;
    	
    	private String url;
    	
    	private MobileDialogItem listener;
    	
		MyURLSpan(Context context,String url,MobileDialogItem listener) {
			this.context = context;
			this.url = url;
			this.listener = listener;
		}
		
        @Override  
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.blue));    
            ds.setUnderlineText(false);    
        } 
        
        @Override
		public void onClick(View widget) {
			CommonUtil.logInfo("msg", " MyURLSpan: "+url);
			if(!CommonUtil.isEmpty(url)){
				// Nothing happens while VisitorListDialogPage.linkClickDisabled is set or the url
				// is empty.
				if(!VisitorListDialogPage.linkClickDisabled){
					String webPattern = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>;]*)?)" +
							"|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>;]*)?)"+
							"|([a-zA-Z0-9\\.\\-]+\\.((com)|(cn)|(info)|(org)|(cc)|(hk)|(tw)|(net)|(me)|(tv))(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>;]*)?)"; 
					Pattern pattern=Pattern.compile(webPattern);
					Matcher macher = pattern.matcher(url);
					// Web-like URLs open WebActivity titled with the session name.
					if(macher.find()){
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("title", listener.getName());
						params.put("url", url);
						AppUtil.startActivityWithData(context, params, WebActivity.class);
					}else{
						// Needs a digit, at least five digits or dashes, then a digit: "138-0000"
						// matches, "12345" does not, and non-matching text does nothing.
						String numberPattern = "\\d[-\\d]{5,}\\d";
						Pattern pattern2=Pattern.compile(numberPattern);
						Matcher macher2 = pattern2.matcher(url);
						if(macher2.find()){//点击的链接是类似号码的数字
							TdDialogRecordForm tdDialogRecordForm = (TdDialogRecordForm)widget.getTag();
							MessageMenuDialog messageMenuDialog = new MessageMenuDialog(context,tdDialogRecordForm,listener.getName(),url);
							messageMenuDialog.show();
						}
					}
				}
			}
		}
    }
    
    
    /**
     * Returns 0 when there is no current customer, which callers treat like a missing id.
     */
    private Integer getCurrentCustomerId(){
    	if(customerInfo==null){
			customerInfo = getCustomerManager().getCurrentCustomer();
		}
    	return customerInfo!=null ? customerInfo.getCustomerId() : Integer.valueOf(0);
    }
    
    private ChatSession getCustomerManager(){
		if(customerManager==null){
			customerManager = ServiceManager.getInstance().getSyncService();
		}
		return customerManager;
	}


	@Override
	public boolean onLongClick(View v) {
		// Returning false lets the long press fall through to other handlers.
		return false;
	}
    
    /** 格式化消息时间 */
	public String formatTime(Date date) {
		// Null means now. The substring offsets 5, 10 and 11 depend on the fixed layout of the
		// string from formatDateTime. Within the current year, a date two or more days back
		// drops the first 5 characters, yesterday becomes "昨天" plus the text from index 10, and
		// today or a later day keeps the text from index 11. A date in another year keeps the full
		// string.
		if (date == null)
			date = new Date();
		Calendar today = Calendar.getInstance();
		Calendar dateTime = Calendar.getInstance();
		dateTime.setTime(date);
		String timeStr = CommonUtil.formatDateTime(date);
		if (today.get(Calendar.YEAR) == dateTime.get(Calendar.YEAR)) {
			// Example: a date on day 100 viewed on day 103 gives offsetDay 3, so the first 5
			// characters are cut; a future date gives a negative value and takes the today branch.
			int offsetDay = today.get(Calendar.DAY_OF_YEAR) - dateTime.get(Calendar.DAY_OF_YEAR);
			if (offsetDay > 1) {
				timeStr = timeStr.substring(5);
			} else if (offsetDay == 1) {
				timeStr = "昨天" + timeStr.substring(10);
			} else {
				timeStr = timeStr.substring(11);
			}
		}
		return timeStr;
	}

}
