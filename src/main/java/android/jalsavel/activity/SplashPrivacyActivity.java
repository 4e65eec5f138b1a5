/*
 * Gates app startup behind a privacy-consent dialog before analytics and push setup run. On each
 * launch onCustomPretreatment reads the persisted "uminit" flag. When the flag is unset it builds
 * and shows a non-cancelable dialog whose text carries two tappable link spans; when it is set it
 * configures in-app messages, starts push and defers to the Umeng splash flow. Accepting stores
 * the flag, reports consent to UMConfigure, runs AppInitializer, starts push and opens
 * MainActivity2014, while rejecting reports refusal and kills the process. showProtocolDialog must
 * assign context and listener before setupContentView, because building the text reads resources
 * through context.
 */
package android.jalsavel.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.comm.util.SharedPrefsSysUtil;
import android.content.Context;
import android.content.Intent;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.R;
import android.jalsavel.util.AppInitializer;
import android.jalsavel.util.AppUtil;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.inapp.InAppMessageManager;
import com.umeng.message.inapp.UmengSplashMessageActivity;

public class SplashPrivacyActivity extends UmengSplashMessageActivity {

    /**
     * Null until showProtocolDialog assigns it, and only the dialog path reads it.
     */
    private Context context;
    private Button cancelButton;
    private TextView contentView;

    private Button confirmButton;
    Dialog protocolDialog;
    View dialogView;

    // 外部监听接口
    private PolicyClickListener listener;

    /**
     * Callbacks for the consent dialog; in the shown code only onLinkClicked is invoked, from the
     * two link spans, with 1 or 2.
     */
    public interface PolicyClickListener {
        void onPolicyAccepted();
        void onPolicyRejected();
        void onLinkClicked(int linkId); // linkId: 1=User Agreement, 2=Privacy Policy
    }

    /**
     * 去除TextView点击链接时的高亮背景
     */
    private void disableTextHighlight(View v) {
        if (v instanceof TextView) {
            ((TextView) v).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * 构建协议文本内容
     */
    private SpannableString buildProtocolText() {
        // The span offsets below are fixed character indices into this string, so any edit to the
        // wording must recompute them.
        String fullText = "为保障您的使用权益，请正式使用本产品前认真阅读《星河云会员服务条款》与《法律声明及隐私权政策》，并承诺您在使用本产品期间严格遵守法律法规，如使用本产品期间有违规行为，星河云有权立即终止服务并追究法律责任。";
        SpannableString ss = new SpannableString(fullText);

        // 使用服务条款链接（位置23-33个字符）
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onLinkClicked(1); // 1 = User Agreement
                }
            }
        }, 23, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.protocol_blue)),
                23,
                33,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // 隐私政策链接（位置35-46个字符）
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onLinkClicked(2); // 2 = Privacy Policy
                }
            }
        }, 35, 46, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.protocol_blue)),
                35,
                46,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return ss;
    }


    @Override
    public boolean onCustomPretreatment() {
        // Defaults to false, so a first launch, or any launch after the user rejected, takes the
        // dialog path.
        boolean isPrivacyPolicy = SharedPrefsSysUtil.getValue(this, "uminit",false);

        // Returning true here without calling super keeps the in-app message setup and push start
        // below from running until the user accepts.
        if (!isPrivacyPolicy) {
            showProtocolDialog();
            return true; // Indicate that custom pretreatment is handled
        } else {

            InAppMessageManager mInAppMessageManager = InAppMessageManager.getInstance(this);
            mInAppMessageManager.setInAppMsgDebugMode(true);
            // 主activity的完整类名
            mInAppMessageManager.setMainActivityPath("android.jalsavel.zap.MainActivity2014");

            PushAgent.getInstance(this).onAppStart();
            return super.onCustomPretreatment();
        }
    }

    @SuppressLint("ResourceType")
    public void showProtocolDialog() {
        protocolDialog = new Dialog(this, R.style.dialog);
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_protocol, null);

        TextView msg = (TextView) dialogView.findViewById(R.id.btn_confirm);
        TextView msg1 = (TextView) dialogView.findViewById(R.id.btn_cancel);

        // Must precede setupContentView, since buildProtocolText and disableTextHighlight resolve
        // colours through context.
        context = this;
        // 两个协议链接用内置网页窗口打开，地址与主界面的协议对话框相同
        listener = new PolicyClickListener() {
            @Override
            public void onPolicyAccepted() {
            }

            @Override
            public void onPolicyRejected() {
            }

            @Override
            public void onLinkClicked(int linkId) {
                // linkId 1 opens the member terms page; any other value, in practice 2, opens the
                // privacy policy page.
                AppUtil.openUrl(context, linkId == 1 ? "http://www.acme.example/member_terms.html" : "http://www.acme.example/privacy_policy.html");
            }
        };
        setupContentView();

        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saved first so the next launch goes straight to the else branch of
                // onCustomPretreatment.
                SharedPrefsSysUtil.putValue(context, "uminit", true);

                // 用户同意隐私政策，提交授权结果
                UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);

                // 是否主进程，并且子线程初始化
                if(UMUtils.isMainProgress(context)) {
                    // In the main process initialization runs on a new background thread so the
                    // click handler returns at once; in other processes it runs synchronously on
                    // this thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppInitializer.initialize(getApplicationContext());
                        }
                    }).start();
                }else{
                    AppInitializer.initialize(getApplicationContext());
                }

                PushAgent.getInstance(SplashPrivacyActivity.this).onAppStart();
                // Dismissed before finish so the dialog window is not left attached to a finishing
                // activity.
                protocolDialog.dismiss();

                Intent it = new Intent(SplashPrivacyActivity.this, MainActivity2014.class);
                startActivity(it);

                SplashPrivacyActivity.this.finish();
            }
        });

        msg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                protocolDialog.dismiss();
                UMConfigure.submitPolicyGrantResult(getApplicationContext(), false);
                // The flag stays false, so the dialog is shown again on the next launch.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        protocolDialog.setContentView(dialogView);
        protocolDialog.getWindow().setGravity(Gravity.CENTER);
        // Back presses and outside taps cannot close it, so only the two buttons end the dialog.
        protocolDialog.setCancelable(false);
        protocolDialog.show();
    }

    public void setupContentView() {
        // 设置协议内容
        contentView = (TextView) dialogView.findViewById(R.id.content);
        contentView.setText(buildProtocolText());
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        disableTextHighlight(contentView);

    }

}
