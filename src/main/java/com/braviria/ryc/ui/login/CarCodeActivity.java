/*
 * Collects a car plate and a car type to finish a sign-up whose mobile, code and password arrive
 * as intent extras, then registers the account. Two keyboard dialogs build a plate prefix of up to
 * two characters and a suffix of up to six, and every handled key press rebuilds plateNumber from
 * both. Each start reloads makers and their types from the server into three index-aligned lists
 * that feed a two-level picker. Text watchers keep the confirm button enabled only while all
 * fields are filled; a click disables it and runs a plate check, then registration, with every
 * outcome re-enabling it.
 */
package com.braviria.ryc.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.RefreshMessageEvent;

import app.net.ApiClient;
import app.ui.ProvinceKeyboardDialog;
import app.util.ConvertUtil;
import app.util.StringUtils;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import org.greenrobot.eventbus.EventBus;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class CarCodeActivity extends BaseActivity implements View.OnClickListener {

	public TextView confirmButton;

	/**
	 * Sign-up values read from the intent extras "mobile", "code" and "pwd" in onCreate; they are
	 * passed unchanged to registerWithCar, and on success mobile and password are stored through
	 * App.
	 */
	public String mobile;
	public String verifyCode;
	public String password;

	public ProvinceKeyboardDialog platePrefixKeyboard;
	public TextView platePrefixView;
	/**
	 * platePrefix and plateSuffix start empty rather than null so the length checks and
	 * concatenation in the keyboard listeners work before any key is pressed.
	 */
	public String platePrefix = "";

	public ProvinceKeyboardDialog plateSuffixKeyboard;
	public EditText plateSuffixInput;
	public String plateSuffix = "";

	/**
	 * Rebuilt as platePrefix + plateSuffix after every key the keyboards handle (except a delete
	 * on an empty part); null until the first key press.
	 */
	public String plateNumber;
	public EditText carTypeInput;

	/**
	 * Index-aligned: makers[i] owns typeNames[i] and typeUuids[i], and each inner pair has the
	 * same length, so a picker position (i, j) yields both the label and the uuid.
	 */
	public List<String> makers;
	public List<List<String>> typeNames;
	public List<List<String>> typeUuids;
	public OptionsPickerView<String> carTypePicker;

	/**
	 * Set only in the picker's selection callback; registerWithCar sends it as the chosen type.
	 */
	public String carTypeUuid;

	/**
	 * Holds the current maker-list request so it can be disposed on reload and in onDestroy.
	 */
	private Disposable makersDisposable;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		verifyCode = intent.getStringExtra("code");
		password = intent.getStringExtra("pwd");

		setContentView(R.layout.ac_car_code);

		initViews();

		initKeyboards();

		// The lists and picker created here must exist before onStart calls loadCarMakers, which
		// clears and refills them.
		initCarTypePicker();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so returning to this screen refetches the makers.
		loadCarMakers();
	}

	@Override
	public void onDestroy() {
		if (makersDisposable != null) {
			makersDisposable.dispose();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_confirm_button:
			// plateNumber is checked rather than the views because it is the value checkCar and
			// registerWithCar receive.
			if (StringUtils.isEmpty(plateNumber)) {
				showToast("请输入车牌号", Toast.LENGTH_SHORT);
				return;
			}
			if (StringUtils.isEmpty(carTypeInput.getText().toString().trim())) {
				showToast("请选择车型", Toast.LENGTH_SHORT);
				return;
			}
			// Disabled before the requests start so a second tap cannot launch another submission;
			// every result and error branch in submitRegistration turns it back on.
			updateConfirmButton(false);
			submitRegistration();
			break;
		case R.id.id_plate_prefix:
			// Switching to letters before showing makes the prefix keyboard open on that layout;
			// the prefix text watcher then changes layouts as characters are added.
			platePrefixKeyboard.showLetters();
			platePrefixKeyboard.show();
			break;
		case R.id.id_plate_suffix:
			plateSuffixKeyboard.show();
			break;
		case R.id.id_car_type:
			// An empty uuid list means no code-1 maker response has filled the lists yet (or it
			// held no makers), so the picker would have nothing to show.
			if (typeUuids.size() == 0) {
				showToast("网络错误", Toast.LENGTH_SHORT);
				return;
			}
			carTypePicker.show();
			break;
		}
	}

	public final void updateConfirmButton(boolean enabled) {
		if (enabled) {
			confirmButton.setClickable(true);
			confirmButton.setBackgroundResource(R.drawable.bg_button);
			confirmButton.setTextColor(getResources().getColor(R.color.white_1));
		} else {
			confirmButton.setClickable(false);
			confirmButton.setBackgroundResource(R.drawable.bg_button_disabled);
			confirmButton.setTextColor(getResources().getColor(R.color.text_uncheck_1));
		}
	}

	public final void initKeyboards() {
		platePrefixKeyboard = new ProvinceKeyboardDialog(this, true, true, new ProvinceKeyboardDialog.KeyListener() {
			@Override
			public void onInput(String input) {
				// Keys arrive as their label strings: 确定 closes the dialog, 删除 removes the last
				// character, and any other label is appended.
				switch (input) {
					case "确定":
						platePrefixKeyboard.dismiss();
						break;
					case "删除":
						// Deleting from an empty prefix returns early, before plateNumber is
						// rebuilt.
						if (StringUtils.isEmpty(platePrefix)) {
							return;
						}
						if ((platePrefix.length() - 1) == 0) {
							platePrefix = "";
						} else {
							platePrefix = platePrefix.substring(0, (platePrefix.length() - 1));
						}
						platePrefixView.setText(platePrefix);
						break;
					default:
						// The prefix holds at most two characters: a third key starts over, e.g.
						// "AB" plus "C" becomes "C", not "ABC".
						if (platePrefix.length() == 2) {
							platePrefix = "";
							platePrefixView.setText(platePrefix);
						}
						// The field is re-read from the view around setText so the field always
						// matches the displayed, trimmed text.
						platePrefix = platePrefixView.getText().toString().trim();

						platePrefix = platePrefix + input;
						platePrefixView.setText(platePrefix);
						platePrefix = platePrefixView.getText().toString().trim();
						break;
				}
				plateNumber = platePrefix + plateSuffix;
			}
		}, false);

		plateSuffixKeyboard = new ProvinceKeyboardDialog(this, true, true, new ProvinceKeyboardDialog.KeyListener() {
			@Override
			public void onInput(String input) {
				switch (input) {
					case "确定":
						plateSuffixKeyboard.dismiss();
						break;
					case "删除":
						if (StringUtils.isEmpty(plateSuffix)) {
							return;
						}
						if ((plateSuffix.length() - 1) == 0) {
							plateSuffix = "";
						} else {
							plateSuffix = plateSuffix.substring(0, (plateSuffix.length() - 1));
						}
						plateSuffixInput.setText(plateSuffix);
						break;
					default:
						// Same wrap rule with a six-character limit: a seventh key restarts the
						// suffix, e.g. "123456" plus "7" gives "7".
						if (plateSuffix.length() == 6) {
							plateSuffix = "";
							plateSuffixInput.setText(plateSuffix);
						}
						plateSuffix = plateSuffixInput.getText().toString().trim();

						plateSuffix = plateSuffix + input;
						plateSuffixInput.setText(plateSuffix);
						plateSuffix = plateSuffixInput.getText().toString().trim();
						break;
				}
				plateNumber = platePrefix + plateSuffix;
			}
		}, true);
	}

	public final void initCarTypePicker() {
		makers = new ArrayList();
		typeNames = new ArrayList();
		typeUuids = new ArrayList();

		OptionsPickerBuilder builder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int options2, int options3, View v) {
				// options1 is the maker index and options2 the type index; a maker with no types
				// returns without changing the selection, since get(options2) on its empty list
				// would throw.
				if (typeNames.get(options1).isEmpty()) {
					return;
				}
				String text = makers.get(options1) + " " + typeNames.get(options1).get(options2);
				carTypeInput.setText(text);
				// The uuid is taken from the same indices as the label, which relies on typeNames
				// and typeUuids being filled in step.
				carTypeUuid = typeUuids.get(options1).get(options2);
			}
		});
		builder.setTitleText("请选择车型");
		builder.setTitleColor(getResources().getColor(R.color.selector));
		builder.setCancelColor(getResources().getColor(R.color.text_cancel));
		builder.setSubmitColor(getResources().getColor(R.color.bg_grey));
		builder.setOutSideCancelable(true);

		carTypePicker = builder.build();
	}

	public final void initViews() {
		initTitleToolbar("", (Toolbar) findViewById(R.id.id_tool_bar));

		ScrollView scrollView = findViewById(R.id.scrollView);
		scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Reacts only when the bottom edge moves up by more than 100 pixels between two
				// non-zero layouts, e.g. 1800 to 1000 is a drop of 800 and scrolls, while a first
				// layout with oldBottom 0 is ignored.
				if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > 100) {
					View decor = getWindow().getDecorView();
					scrollToBottom(decor, view);
				}
			}
		});

		confirmButton = (TextView) findViewById(R.id.id_confirm_button);
		confirmButton.setOnClickListener(this);
		updateConfirmButton(false);

		platePrefixView = findViewById(R.id.id_plate_prefix);
		platePrefixView.setOnClickListener(this);
		plateSuffixInput = findViewById(R.id.id_plate_suffix);
		plateSuffixInput.setOnClickListener(this);
		// The suffix and car type fields are not focusable and hide the cursor, so their text
		// changes only through the keyboard dialog and the picker.
		plateSuffixInput.setCursorVisible(false);
		plateSuffixInput.setFocusable(false);
		plateSuffixInput.setFocusableInTouchMode(false);

		carTypeInput = findViewById(R.id.id_car_type);
		carTypeInput.setOnClickListener(this);
		carTypeInput.setCursorVisible(false);
		carTypeInput.setFocusable(false);
		carTypeInput.setFocusableInTouchMode(false);

		/*
		 * 车牌前
		 * */
		platePrefixView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String s = editable.toString();
				// All three watchers compute one rule: prefix exactly 2 characters, suffix at
				// least 5, and a car type chosen; each uses its own editable for its field and
				// reads the other two from their views.
				updateConfirmButton(s.length() == 2
						&&
						plateSuffixInput.getText().toString().trim().length() >= 5
						&&
						!StringUtils.isEmpty(carTypeInput.getText().toString().trim()));
				/*
				 * 改变键盘
				 * */
				if (s.length() == 0) {
					platePrefixKeyboard.showLetters();
				} else if (s.length() == 1) {
					platePrefixKeyboard.showProvinces();
				} else {
					platePrefixKeyboard.showLetters();
				}
			}
		});
		/*
		 * 车牌后
		 * */
		plateSuffixInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String s = editable.toString();
				updateConfirmButton(platePrefixView.getText().toString().trim().length() == 2
						&&
						s.length() >= 5
						&&
						!StringUtils.isEmpty(carTypeInput.getText().toString().trim()));
			}
		});
		/*
		 * 车型
		 * */
		carTypeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String s = editable.toString();
				updateConfirmButton(!StringUtils.isEmpty(s)
						&&
						platePrefixView.getText().toString().trim().length() == 2
						&&
						plateSuffixInput.getText().toString().trim().length() >= 5);
			}
		});
	}

	@SuppressWarnings("unchecked")
	public final void loadCarMakers() {
		// Any earlier maker request is disposed first, so only one maker request is tracked at a time.
		if (makersDisposable != null) {
			makersDisposable.dispose();
		}

		makersDisposable = ApiClient.createCookieApi("https://service.example").getCarMakerList()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Map<String, Object>>() {
					@Override
					public void accept(Map<String, Object> map) throws Exception {
						// Only a code of 1 replaces the lists; any other code, or an error, keeps
						// the previous makers and types.
						if (1 == ConvertUtil.toInteger(map.get("code"))) {
							makers.clear();
							typeNames.clear();
							typeUuids.clear();

							// An empty list is passed as the fallback for result, and typeList
							// gets the same below, so a maker without types still adds an empty
							// inner list and keeps the three lists aligned.
							Object result = ConvertUtil.firstNonEmpty(map.get("result"), new ArrayList());
							List<Map<String, Object>> mapList = (List<Map<String, Object>>) result;
							for (Map<String, Object> _map : mapList) {
								String maker = ConvertUtil.toStringSafe(_map.get("maker"));
								makers.add(maker);

								List<Map<String, Object>> typeList =
										(List<Map<String, Object>>) ConvertUtil.firstNonEmpty(_map.get("typeList"), new ArrayList());
								List<String> typeNameList = new ArrayList();
								List<String> typeUuidList = new ArrayList();
								for (Map<String, Object> type : typeList) {
									typeNameList.add(ConvertUtil.toStringSafe(type.get("name")));
									typeUuidList.add(ConvertUtil.toStringSafe(type.get("uuid")));
								}
								typeNames.add(typeNameList);
								typeUuids.add(typeUuidList);
							}

							carTypePicker.setPicker(makers, typeNames);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						showToast("网络错误", Toast.LENGTH_SHORT);
					}
				});
	}

	public final void submitRegistration() {
		// disposeRequest() runs first; requestDisposable then holds the plate check and, once that
		// passes, is reassigned to the registration request.
		disposeRequest();

		requestDisposable = ApiClient.createCookieApi("https://service.example").checkCar(plateNumber)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Map<String, Object>>() {
					@Override
					public void accept(Map<String, Object> map) throws Exception {
						// Registration is attempted only after checkCar answers with code 1; any
						// other code shows the server's msg instead.
						if (1 == ConvertUtil.toInteger(map.get("code"))) {
							requestDisposable = ApiClient.createCookieApi("https://service.example")
									.registerWithCar(mobile, verifyCode, plateNumber, password, carTypeUuid)
									.subscribeOn(Schedulers.io())
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe(new Consumer<Map<String, Object>>() {
										@Override
										public void accept(Map<String, Object> map) throws Exception {
											updateConfirmButton(true);

											if (1 == ConvertUtil.toInteger(map.get("code"))) {
												showToast("注册成功", Toast.LENGTH_SHORT);
												// On success the credentials are stored through App,
												// a RefreshMessageEvent tagged "CarCodeActivity" is
												// posted on the default EventBus, and the screen
												// closes.
												App.setMobile(mobile);
												App.setPassword(password);
												EventBus.getDefault().post(new RefreshMessageEvent("CarCodeActivity"));
												finish();
											} else {
												showToast(ConvertUtil.toStringSafe(map.get("msg")), Toast.LENGTH_SHORT);
											}
										}
									}, new Consumer<Throwable>() {
										@Override
										public void accept(Throwable throwable) throws Exception {
											updateConfirmButton(true);
											showToast("网络错误", Toast.LENGTH_SHORT);
										}
									});
						} else {
							updateConfirmButton(true);
							showToast(ConvertUtil.toStringSafe(map.get("msg")), Toast.LENGTH_SHORT);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						updateConfirmButton(true);
						showToast("网络错误", Toast.LENGTH_SHORT);
					}
				});
	}

    public final void scrollToBottom(final View decor, final View scroll) {
        // Posting defers the scroll to a later message on the current thread's queue, after the
        // layout change that triggered it has finished.
        new Handler().post(
                new Runnable() {

                    @Override
                    public void run() {
                        if (scroll != null && decor != null) {
                            // The offset is how much taller the window is than the scroll view,
                            // clamped at 0, e.g. a decor of 1920 and a scroll view of 1000 scrolls
                            // to 920.
                            int off = decor.getMeasuredHeight() - scroll.getHeight();
                            if (off < 0) {
                                off = 0;
                            }
                            scroll.scrollTo(0, off);
                        }
                    }

                });
    }
}
