/*
 * Runs a three-pass voiceprint enrolment screen: holding the hold area records speech, and
 * releasing it ends the recording. Each recording runs in a background task. The task reads PCM
 * frames, feeds them to a VoiceDetector and posts each frame's mean level to the shared
 * MainHandler as message 201. It then writes the detected voice to a wave file at the storage
 * record path. A long enough capture is uploaded as "sound_register", and an accepted reply
 * advances registerStep and the step images until the third pass completes enrolment. The volatile
 * recording flag is shared between the UI thread and the recording task.
 */
package android.jalsavel.activity.setting;

import android.comm.exception.ServerException;
import cn.jalsavel.utils.NumberUtils;
import android.content.res.Resources;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.activity.VoiceprLoginActivity;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.audio.WaveWriter;
import android.jalsavel.audio.PcmRecorder;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HttpManager;
import android.jalsavel.util.ShortCodec;
import android.jalsavel.util.StorageUtil;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.web.form.forum.ForumSoundForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.OcCsVoiceInfoForm;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.kst.VoiceDetector.VoiceDetector;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VoiceprintEditeActivity extends BaseNotifyActivity {

	private String logTag = "录音";
	private MainHandler handler;
	private Button companyButton;
	private TextView registerInfoText;
	private TextView registerTimeText;

	private View holdLayout;
	private VolumeDialog recordDialog;
	/**
	 * Written on the UI thread (touch, clickHandler, onPostExecute) and read and cleared inside
	 * the recording loop; volatile makes a release seen by the loop on its next pass.
	 */
	private volatile boolean recording;

	/**
	 * Count of accepted passes, 0 to 3; 3 means enrolment is done and the hold area is disabled.
	 */
	private int registerStep = 0;
	private ImageView firstStepImage;
	private ImageView secondStepImage;
	private ImageView thirdStepImage;

	/**
	 * Null means the cache holds no earlier enrolment, which later picks the "reset" or the
	 * "success" message.
	 */
	private OcCsVoiceInfoForm voiceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new2014_voiceprint);
		initViews();
		loadData();
		bindTouchListener();
	}

	private void initViews() {
		setTitleText(getString(R.string.actitle_soundRegister));

		holdLayout = (View) findViewById(R.id.holdLay);
		companyButton = (Button) findViewById(R.id.comId);
		registerInfoText = (TextView) findViewById(R.id.registerInfo);
		registerTimeText = (TextView) findViewById(R.id.registerTime);

		firstStepImage = (ImageView) findViewById(R.id.registerImg1);
		secondStepImage = (ImageView) findViewById(R.id.registerImg2);
		thirdStepImage = (ImageView) findViewById(R.id.registerImg3);
	}

	private void loadData() {
		holdLayout.setEnabled(true);
		PcCustomerInfo sess = getDataCache().getCurrentCustomer();
		companyButton.setText(CommonUtil.toStr(sess.getCompId()));

		handler = MainHandler.getInstance();

		voiceInfo = getDataCache().getVoiceInfo();
		String registerTimeStr = "";
		if (voiceInfo != null) {
			Date registerTime = voiceInfo.getUpdateTime();
			registerTimeStr = getString(R.string.voiceprint_rtime) + "："
					+ CommonUtil.formatDate(registerTime);
		}
		registerTimeText.setText(registerTimeStr);

		// Fired without waiting: failures are only logged, and nothing orders this request against
		// a first upload.
		new Thread() {
			public void run() {
				try {
					HttpManager.callCore("sound_remove");
				} catch (Exception e) {
					CommonUtil.logError(" 删除声纹 出错", e);
				}

			};
		}.start();

	}

	private void bindTouchListener() {
		View.OnTouchListener listener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				int it = v.getId();
				final int action = event.getAction();
				if (it == R.id.holdLay) {
					// Releasing only clears the flag, so the loop finishes its current frame and
					// whatever was captured is still checked and uploaded.
					if (action == MotionEvent.ACTION_UP) { // 取消录音
						CommonUtil.logInfo("test", "cansal button ---> cancel");
						recording = false;
						result = true;
					} else if (action == MotionEvent.ACTION_DOWN) {
						CommonUtil.logInfo("test", "cansal button ---> down");
						// startRecording returns at once if the flag is already set, so repeated
						// presses never run two recordings.
						startRecording();
						holdLayout
								.setBackgroundResource(R.drawable.voic_hlbtn_down);

						// The dialog is built once and reused until resetRecording dismisses it
						// and clears the reference.
						if (recordDialog == null) {
							View view = getLayoutInflater().inflate(
									R.layout.pop_record_layout, null);
							recordDialog = new VolumeDialog(
									VoiceprintEditeActivity.this, view, false);
						}
						handler.setPopupView(recordDialog);
						result = true;
					}
				}
				// Returning true on DOWN is what keeps the later UP event of the same gesture
				// coming to this listener.
				return result;
			}
		};
		holdLayout.setOnTouchListener(listener);
	}

	public void clickHandler(View view) {
		switch (view.getId()) {
		case R.id.holdLay:
			// Same effect as releasing the hold area: the running loop stops on its next check.
			recording = false;
			break;
		}
	}

	private void resetRecording(boolean startRegister) {
		recording = false;
		holdLayout.setBackgroundResource(R.drawable.voic_hlodbtn);

		// VolumeDialog only shows itself when a level arrives, so a dialog that never showed stays
		// non-null and is reused.
		if (recordDialog != null && recordDialog.isShowing()) {
			recordDialog.dismiss();
			recordDialog = null;
			handler.setPopupView((VolumeDialog)null);
			MainHandler.getInstance().setPopupView((VolumeDialog)null);
		}
		if (startRegister) {
			startRegisterCheck();
		}
	}

	private void startRegisterCheck() {

		boolean isNetworkAvailable = CommonUtil.isNetworkAvailable(this);
		// With no network, or while finishing, it returns silently and the hint text is left as it
		// was.
		if (!isNetworkAvailable || isFinishing()) {
			return;
		}

		String prepareHint = getString(R.string.voiceprint_recognition);
		registerInfoText.setTextColor(getResources().getColor(R.color.blue3));
		registerInfoText.setText(CommonUtil.toStr(prepareHint));
		new AsyncTask<Long, Void, ForumSoundForm>() {

			protected ForumSoundForm doInBackground(Long... params) {
				ForumSoundForm forumSoundForm = null;
				try {
					CommonUtil.sleep(100);
					Map<String, Object> map = new HashMap<String, Object>();
					// Only the third pass (two passes already accepted) sends canRegiest.
					if (registerStep == 2) {
						map.put("canRegiest", true);
					}
					KsMessage ksMessage = (KsMessage) HttpManager.uploadCore(
							"sound_register", StorageUtil.getRecordPath(), map);
					// Any code but 8 is thrown, logged below, and turns into a null result.
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
					Object obj = ksMessage.getBean();
					CommonUtil.logInfo(logTag, "测试声纹    obj：  " + obj);
					// The form is taken only from a map bean's "soundInfo" entry; any other shape
					// leaves the result null.
					if (obj instanceof Map) {
						obj = ((HashMap) obj).get("soundInfo");
						if (obj instanceof ForumSoundForm) {
							forumSoundForm = (ForumSoundForm) obj;
						}
					}
				} catch (Throwable e) {
					CommonUtil.logError(" 注册声纹 出错", e);
				} finally {
					// Returning from finally hands back the form, or null, even after a Throwable.
					return forumSoundForm;
				}
			};

			protected void onPostExecute(ForumSoundForm result) {
				onRegisterResult(result);
			};

			// Runs on the UI thread. A null result means the upload, the reply code or the bean
			// shape failed.
			protected void onRegisterResult(final ForumSoundForm result) {

				super.onPostExecute(result);

				String targetInfoStr;
				final Resources resources = getResources();
				if (result == null) {
					targetInfoStr = "没有注册成功，请再试一次";

					registerInfoText.setTextColor(getResources().getColor(
							R.color.red));
					registerInfoText.setText(CommonUtil
							.toStr(targetInfoStr));
				} else {
					try {
						Integer code = result.getSpeechCode();
						CommonUtil.logInfo(
								logTag,
								"测试声纹    speechCode：  "
										+ code
										+ " !isFinishing(): "
										+ (!VoiceprintEditeActivity.this
												.isFinishing()));

						final String oldName = result.getOldName();
						// On the first pass only, a non-empty oldName asks the user first. OK goes
						// on to showRegisterResult, and Cancel leaves the screen.
						if (CommonUtil.isNotEmpty(oldName)
								&& registerStep == 0) {
							String hintStr = CommonUtil.formatString(
									resources
											.getString(R.string.voiceprint_too),
									new String[] { oldName });
							new FrameDialog(VoiceprintEditeActivity.this,
									"云讯提示", hintStr) {
								@Override
								public void onOkClick() {
									super.onOkClick();

									showRegisterResult(resources, result);
								}

								@Override
								public void onCancelClick() {
									super.onCancelClick();
									try {
										VoiceprintEditeActivity.this.prepareFinish();
										VoiceprintEditeActivity.this.finish();
									} catch (Exception e) {
										CommonUtil.logError("声纹注册返回",
												e);
									}
								}
							};

						} else {
							showRegisterResult(resources, result);
						}
					} catch (Exception e) {
						CommonUtil.logError(" 注册声纹出错 onPostExecute", e);
					}
				}
			};

		}.execute(new Long[] {});

	}

	/**
	 * Advances the step on an accepted reply. Example: registerStep 0 with speechCode 0 becomes 1,
	 * ticks the first image and formats the template with "1". At step 2 with registerCode 0 it
	 * becomes 3 and shows the register time.
	 */
	private void showRegisterResult(Resources resources,
			ForumSoundForm result) {
		try {
			int colorId = R.color.red;
			String targetInfoStr;
			Integer code = result.getSpeechCode();
			// A null speech code throws on unboxing and ends up in the catch, which only logs it.
			if (code == 0 && !isFinishing()) {
				Integer registerCode = result.getRegisterCode();
				// On the third pass a non-zero registerCode keeps the step at 2, so the user can
				// retry that pass.
				if (registerStep == 2 && registerCode != 0) {
					targetInfoStr = resources
							.getString(R.string.voiceprint_error);
				} else {
					colorId = R.color.blue3;
					registerStep++;
					if (registerStep == 1) {
						firstStepImage.setImageDrawable(resources
								.getDrawable(R.drawable.registerimg_yes));
					} else if (registerStep == 2) {
						secondStepImage.setImageDrawable(resources
								.getDrawable(R.drawable.registerimg_yes));
					}
					if (registerStep == 3) {
						CommonUtil.logInfo("msg", " 注册声纹 成功LeaveQuery:");
						Date updateTime = result.getUpdateTime();
						String updateTimeStr = getString(R.string.voiceprint_rtime)
								+ "："
								+ CommonUtil.formatDate(updateTime);

						registerTimeText.setText(updateTimeStr);

						// An existing cached form is updated in place; otherwise a new one is
						// created and stored in the data cache.
						if (voiceInfo != null) {
							voiceInfo.setUpdateTime(updateTime);
							targetInfoStr = resources
									.getString(R.string.voiceprint_reset);
							targetInfoStr = CommonUtil
									.toStr(targetInfoStr);
						} else {
							voiceInfo = new OcCsVoiceInfoForm();
							voiceInfo.setUpdateTime(updateTime);
							getDataCache().setVoiceInfo(voiceInfo);
							targetInfoStr = resources
									.getString(R.string.voiceprint_suc);
							targetInfoStr = CommonUtil
									.toStr(targetInfoStr);
						}

						thirdStepImage.setImageDrawable(resources
								.getDrawable(R.drawable.registerimg_yes));
						// Disabling the hold area ends enrolment on this screen.
						holdLayout.setEnabled(false);
					} else {
						String template = resources
								.getString(R.string.voiceprint_success);
						targetInfoStr = CommonUtil.formatString(
								template,
								new String[] { CommonUtil
										.toStr(registerStep) });
					}
				}
			} else {
				StringBuilder buf = new StringBuilder();
				buf.setLength(0);
				// Example: code 5002 gives "[ 5002] " followed by the content-mismatch text; any
				// other code gets the generic retry text.
				buf.append("[ ").append(code).append("] ");
				buf.append(NumberUtils.isEqualsInt(code, 5002) ? "语音内容不匹配，请朗读当前公司"
						: "没有注册成功，请再试一次");
				targetInfoStr = buf.toString();
			}

			registerInfoText.setTextColor(resources.getColor(colorId));
			registerInfoText.setText(CommonUtil.toStr(targetInfoStr));

		} catch (Exception e) {
			CommonUtil.logError("设置声纹注册数据 onPostExecute", e);
		}
	}

	private void startRecording() {
		boolean isFinishing = isFinishing();
		if (isFinishing) {
			return;
		}
		if (recording) {
			return;
		}
		recording = true;

		new AsyncTask<Void, Void, byte[]>() {

			protected byte[] doInBackground(Void... params) {

				byte[] result = null;
				try {
					boolean isFinishing = isFinishing();
					if (isFinishing) {
						return result;
					}
					// The path is reset before the WaveWriter below opens it.
					StorageUtil.resetRecordPath(VoiceprintEditeActivity.this);
					final int minRecorderBufer = AudioRecord
							.getMinBufferSize(
									8000,
									AudioFormat.CHANNEL_CONFIGURATION_MONO,
									AudioFormat.ENCODING_PCM_16BIT);

					// The minimum size is in bytes, and each 16-bit sample takes two, so this
					// holds that many samples.
					short[] buffer = new short[minRecorderBufer / 2];
					int ret = 1;

					// 要在录音前设置VoiceDetector属性
					int voiceDetector = VoiceDetector.CreateVoiceDetector();
					VoiceDetector.SetTimeout(voiceDetector, 5);
					VoiceDetector.SetSampleRate(voiceDetector, 8000);

					WaveWriter amrRecorder = new WaveWriter(
							VoiceprintEditeActivity.this,
							StorageUtil.getRecordPath());

					// 初始化PCM录制对象
					PcmRecorder pcmRecorder = new PcmRecorder();
					int audioSource = 1;

					// Initialisation is tried twice. If both attempts fail, everything is released
					// and null is returned, which onPostExecute reports as a failed registration.
					pcmRecorder.init(audioSource, 16, 8000, minRecorderBufer,
							25);

					if (!pcmRecorder.isInitialized()) {
						pcmRecorder.init(audioSource, 16, 8000,
								minRecorderBufer, 25);
						if (!pcmRecorder.isInitialized()) {
							CommonUtil.logInfo(logTag, " record error");
							pcmRecorder.release();
							amrRecorder.close();
							VoiceDetector.DestroyVoiceDetector(voiceDetector);
							return result;
						}
					}

					int count = 0;
					int templateValue;
					try {
						pcmRecorder.start();
						while (recording) {
							templateValue = pcmRecorder.read(buffer);
							// A short read ends the recording.
							if (templateValue != buffer.length) {
								recording = false;
								break;
							}


							// The first two frames (count 0 and 1) are not fed to the detector,
							// but a level is still posted for them.
							if (count > 1) {
								ret = VoiceDetector
										.AddVoiceSamples(voiceDetector, buffer,
												buffer.length);
							}
							count++;
							templateValue = VoiceDetector
									.GetLastBufferMean(voiceDetector);

							handler.sendMessage(handler.obtainMessage(
									201,
									Integer.valueOf(templateValue)));
							CommonUtil.logInfo(logTag,
									" record valu  ret: " + ret);

							// A detector return of 4 ends the loop; every other value keeps
							// reading until the flag clears.
							if (ret == 2) {
								continue;
							} else if (ret == 4) {
								break;
							} else {
								continue;
							}
						}
						if (ret == 4) {
							recording = false;
							// 0 / 20 * 100 is integer 0, so the meter drops to its lowest level
							// when the detector ends the recording.
							handler.sendMessage(handler.obtainMessage(
									201, Integer
											.valueOf((int) (0 / 20 * 100))));

						}
						result = VoiceDetector.GetVoiceBuffer(voiceDetector);

						// The byte buffer is read as two bytes per sample, so its length is halved
						// to get the sample count before re-encoding and writing.
						short[] recwords = ShortCodec.decodeSamples(result,
								result.length / 2);
						byte[] encoded = ShortCodec.encodeAll(recwords);
						amrRecorder.write(encoded);


						CommonUtil.logInfo(logTag, " record value : "
								+ result.length + "  ret: " + ret);

					} catch (Exception e) {
						CommonUtil.logError(logTag + "Recording Failed", e);
						CommonUtil.logInfo(logTag, "Recording Failed");
					} finally {

						// Reached on every path after successful initialisation, so the recorder,
						// writer and detector are all released.
						pcmRecorder.stop();
						pcmRecorder.release();
						amrRecorder.close(); // 关闭
						VoiceDetector.DestroyVoiceDetector(voiceDetector);
					}



				} catch (Throwable e) {
					CommonUtil.logError(logTag, e);
					result = null;
				}
				return result;
			};

			protected void onPostExecute(byte[] result) {
				super.onPostExecute(result);

				recording = false;
				CommonUtil.logInfo(logTag, " result: " + result);

				// At two bytes per sample and 8000 Hz, 8000 bytes is half a second of detected
				// voice; anything shorter is treated as a failure without uploading.
				if (result != null && result.length >= 8000) {
					resetRecording(true);
				} else {

					resetRecording(false);
					registerInfoText.setTextColor(getResources().getColor(
							R.color.red));
					registerInfoText
							.setText(CommonUtil
									.toStr("没有注册成功，请再试一次"));
				}
			}
		}.execute();

	}

	private void openHelp(View view) {
		// Finishes this screen with result code 200.
		AppUtil.finishActivityWithResult(this, null, 200);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(R.string.acbutton_help).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home asks for confirmation; the only other item, help, opens VoiceprLoginActivity.
		if (item.getItemId() == android.R.id.home) {
			confirmExit();
		} else {
			AppUtil.startActivityWithData(context, null, VoiceprLoginActivity.class);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up and consumed, so the default finish never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void confirmExit() {
		// Confirmation is asked only mid-enrolment; before the first pass or after the third, the
		// screen closes directly.
		if (registerStep == 1 || registerStep == 2) {
			new FrameDialog(VoiceprintEditeActivity.this, "云讯提示",
					"您要放弃此次操作吗？") {
				@Override
				public void onOkClick() {
					try {
						super.onOkClick();
						openHelp(null);
					} catch (Throwable e) {
						CommonUtil.logError("您要放弃此次操作吗", e);
					}
				}
			};
		} else {
			openHelp(null);
		}
	}

}
