/*
 * Shows the device's external images in a grid and returns the chosen file paths to the calling
 * activity through setResult. The Intent action selects the mode: ACTION_PICK finishes on the
 * first tap with the path in extra "singlepath", while ACTION_MULTIPLE_PICK toggles selections,
 * and the OK button returns every selected path in "allpath". The optional extras "curpaths"
 * preselect matching images and "maxnum" controls the title, where 0 shows no count and hides the
 * select-all button. initView wires up the mode, then posts the MediaStore query to a main-thread
 * handler, after which the items, title count and empty-state image are refreshed.
 */
package android.jalsavel.customui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.jalsavel.R;
import android.jalsavel.alert.CrashHandler;
import android.jalsavel.util.CommonUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KSGalleryActivity extends Activity {

    GridView gridView;
    Handler handler;
    ImageAdapter adapter;

    ImageView noMediaView;
    Button okButton;
    String action;
    int maxNum;
    List<String> curPaths;

    //标题一栏的全选按钮状态标识(0:全选,1:全不选)
    int allSelected;

    //默认图片没有被选中
    boolean picked = false;

    /**
     * Collects paths in grid order; with nothing selected, the caller still gets RESULT_OK and an
     * empty list. The raw cast is valid because the list is built as an ArrayList.
     */
    View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ArrayList<ImageItem> selectedItems = adapter.getSelectedItems();
            List<String> selectePaths = new ArrayList<String>();
            for(ImageItem info:selectedItems){
                selectePaths.add(info.path);
            }
            Intent data = new Intent().putStringArrayListExtra("allpath", (ArrayList)selectePaths);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    AdapterView.OnItemClickListener multiPickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Flips the tapped item, then redraws the title so its count matches.
            adapter.toggleSelection(view,position);

            updateTitle();
        }
    };

    /**
     * Once picked is set, later taps do nothing, so only the first tapped path becomes the result.
     */
    AdapterView.OnItemClickListener singlePickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try{
                //判断是否图片已经被选中
                if ( !picked ){
                    //设置为选中状态
                    picked = true;
                    ImageItem item = adapter.getImageItem(position);
                    Intent data = new Intent().putExtra("singlepath", item.path);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }catch (Exception e ){
                CommonUtil.logError("选择相册出错!", e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置屏幕竖屏,禁止横屏
        setContentView(R.layout.gallery);

        CrashHandler.getInstance().init(getApplicationContext());

        if (getIntent()!=null){
            if (getIntent().getExtras()!=null){
                Bundle bundle = getIntent().getExtras();

                if (bundle != null){
                    // Either extra may be absent. curPaths then stays null, which loadImages
                    // checks, and maxNum keeps its default of 0 when no extras arrive at all.
                    curPaths  = bundle.getStringArrayList("curpaths");
                    maxNum = CommonUtil.intValueOfObject(bundle.get("maxnum"));
                }
            }
        }

        action = getIntent().getAction();
        // finish() closes the activity only after onCreate returns, so initView below still runs.
        if (action == null) {
            finish();
        }

        initView();
    }

    /**
     * 更新标题栏
     */
    private void updateTitle() {
        // With maxNum 0 the title has no count and the select-all button is hidden; otherwise the
        // count is appended, so three selected items give the title text followed by "(3)".
        TextView settingTitle = (TextView)findViewById(R.id.settingTitle);
        if (maxNum == 0){//表示选择单个照片，不显示批量选择按钮
            TextView totalButton = (TextView)findViewById(R.id.opaer);
            settingTitle.setText(this.getString(R.string.comm_selectphoto));
            totalButton.setVisibility(View.GONE);
        }else{
            int selectedItems = 0;
            if (adapter != null){
                selectedItems = CommonUtil.intValueOfObject(adapter.getSelectedItems().size());
            }
            settingTitle.setText(this.getString(R.string.comm_selectphoto) + "(" + selectedItems + ")");
        }
    }
    /**
     * 更新标题栏的全选按钮
     */
    private void updateSelectButton(){
        // The button is always made visible here, so in single-image mode updateTitle has to run
        // afterwards to hide it again.
        TextView totalButton = (TextView)findViewById(R.id.opaer);
        totalButton.setVisibility(View.VISIBLE);
        if(allSelected == 0){
            totalButton.setText(this.getString(R.string.comm_selectall));
        }else{
            totalButton.setText(this.getString(R.string.comm_cancleall));
        }
    }

    private void initView() {
        try{
            // This runs before any images exist; the posted runnable later calls updateTitle,
            // which hides the button again when maxNum is 0.
            updateSelectButton();
            handler = new Handler();
            gridView = (GridView) findViewById(R.id.gridGallery);
            gridView.setFastScrollEnabled(true);
            adapter = new ImageAdapter(getApplicationContext(),maxNum);

            // An action that matches neither constant leaves the grid without a click listener and
            // the adapter in single mode.
            if (action.equalsIgnoreCase(GalleryActions.ACTION_MULTIPLE_PICK)) {
                this.findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
                gridView.setOnItemClickListener(multiPickListener);
                adapter.setMultiPick(true);
            } else if (action.equalsIgnoreCase(GalleryActions.ACTION_PICK)) {
                findViewById(R.id.llBottomContainer).setVisibility(View.GONE);
                gridView.setOnItemClickListener(singlePickListener);
                adapter.setMultiPick(false);
            }
            // The adapter is attached after setMultiPick, so the first cells already have the
            // right checkmark visibility.
            gridView.setAdapter(adapter);

            noMediaView = (ImageView) findViewById(R.id.imgNoMedia);

            okButton = (Button) findViewById(R.id.btnGalleryOk);
            okButton.setOnClickListener(okClickListener);
            // handler was created here on the main thread. The posted runnable, including the
            // media query, therefore runs on the main thread. This thread only posts it, and its
            // own looper is quit so that Looper.loop() returns and the thread ends.
            new Thread(){
                @Override
                public void run() {
                    Looper.prepare();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Items are set first, so the title counts images preselected from
                            // curpaths and the empty check sees the loaded list.
                            adapter.setItems(loadImages());
                            updateTitle();
                            updateEmptyView();
                        }
                    });
                    Looper.myLooper().quit();
                    Looper.loop();
                };
            }.start();
        }catch(Exception e ){
            CommonUtil.logError("相册初始化出错！", e);
        }
    }

    private void updateEmptyView(){
        // BaseAdapter.isEmpty is true when getCount is 0, so the no-media image shows when the
        // query found nothing or failed.
        if (adapter.isEmpty()) {
            noMediaView.setVisibility(View.VISIBLE);
        }else{
            noMediaView.setVisibility(View.GONE);
        }
    }

    private ArrayList<ImageItem> loadImages() {
        ArrayList<ImageItem>  images = new ArrayList<ImageItem>();
        try{
            // DATA holds each image's file path, and rows come back sorted by ascending _ID.
            final String [] columns = { MediaStore.Images.Media.DATA , MediaStore.Images.Media._ID};
            final String orderBy = MediaStore.Images.Media._ID;
            // managedQuery leaves the cursor's lifecycle to the activity, so the cursor is not
            // closed here.
            Cursor imagecursor = managedQuery(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
                    null, orderBy);
            if (imagecursor != null && imagecursor.getCount() > 0) {
                while (imagecursor.moveToNext()) {
                    ImageItem item = new ImageItem();
                    int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    item.path = imagecursor.getString(dataColumnIndex);
                    // Preselection is an exact string match against the passed paths.
                    if (curPaths!=null){//处理已经选中的情况
                        if (curPaths.contains(item.path)){
                            item.selected = true;
                        }
                    }
                    images.add(item);
                }
            }
        }catch(Exception e){
            CommonUtil.logError("获取相册数据出错!", e);
        }
        // Reversing the ascending _ID order puts the highest IDs first, so IDs 5, 9, 12 are shown
        // as 12, 9, 5.
        Collections.reverse(images);

        return images;
    }

    /**
     * Select-all toggles allSelected: from 0 it selects every item and sets 1, and from 1 it
     * clears all and sets 0. The count and the button label are then refreshed to match.
     */
    public void clickHandler(View view) {
        switch (view.getId()) {
            case R.id.opaer://表示全选操作
                if (allSelected == 0){
                    allSelected = 1;
                    adapter.selectAll(true);
                }else{
                    allSelected = 0;
                    adapter.selectAll(false);
                }
                updateTitle();
                updateSelectButton();
                break;
            case R.id.back:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 页面开始
     */
    @Override
    public void onResume() {
        super.onResume();
        // The page start here and the page end in onPause use the same page name, so together they
        // bracket each visible period.
        MobclickAgent.onPageStart( "SplashScreen" );
        MobclickAgent.onResume(this);
    }

    /**
     * 页面结束
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd( "SplashScreen"  );
        MobclickAgent.onPause(this);
    }
}
