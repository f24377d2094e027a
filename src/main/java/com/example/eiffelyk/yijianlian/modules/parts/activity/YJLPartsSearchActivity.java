/*
 * Lets the user look up parts for a vehicle, received as a VINVehicleList extra, by typing a
 * keyword, tapping a suggestion, or holding a button and speaking. Typing runs PartNameMatcher
 * against the vehicle's part names to fill the suggestion list. All three inputs end in
 * queryParts, which sends the keyword with the stored car info and opens
 * YJLPartsSelectListActivity when parts come back. Speech uses the iFlytek recognizer and dialog
 * created in onCreate, and buffers text chunks until the last one arrives. Record-audio permission
 * is requested at start and asked for again after the user returns from the settings screen.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.PermissionRationale;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.PartsKeywordAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.PartBean;
import com.example.eiffelyk.yijianlian.modules.parts.model.QueryPartsResult;
import com.example.eiffelyk.yijianlian.modules.parts.model.VINVehicleList;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.google.gson.Gson;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.mj.sdk.bean.CarInfo;
import com.mj.sdk.bean.QueryPartsByKeyRequesParams;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.SettingService;

import app.net.api.util.PrefsUtil;
import app.util.AndroidUtils;
import app.util.ToastUtils;
import app.widget.util.SpanTexts;
import net.melsatia.ResultCallback;
import app.sdk.core.request.RequestManager;
import app.search.match.MatchCallback;
import app.search.match.PartNameMatcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class YJLPartsSearchActivity extends YJLBaseActivity {

    private YJLTitleBar titleBar;
    private EditText    searchEdit;
    private TextView    resultText;

    private ListView  resultList;
    private Button    searchButton;
    private ImageButton     searchIcon;

    /**
     * suggestAdapter was given this exact list instance in initViews, so updates clear and refill
     * it in place and then notify the adapter.
     */
    private ArrayList<String>   suggestions;
    private PartsKeywordAdapter suggestAdapter;

    private Rationale permissionRationale;

    private SpeechRecognizer speechRecognizer;
    private RecognizerDialog recognizerDialog;

    /**
     * Read once in onCreate. Its part-name list drives the suggestions, and its vehicle's brand
     * class is passed on to the result screen.
     */
    private VINVehicleList   vehicleList;
    /**
     * Reused for every successful query: it is cleared, refilled and then sent as a parcelable
     * extra.
     */
    private ArrayList<PartBean> partBeans;

    /**
     * The recognizer and the dialog share this listener, so both report their init codes through
     * onSpeechInit.
     */
    private InitListener initListener = code -> onSpeechInit(code);
    /**
     * Collects recognized text across result chunks. It is emptied at the start of every long
     * press so text from an earlier utterance never leaks in.
     */
    private StringBuffer resultBuffer = new StringBuffer();

    private RecognizerDialogListener recognizerListener = new RecognizerDialogListener() {
        @Override
        public void onError(SpeechError error) {
            if (recognizerDialog != null && recognizerDialog.isShowing()) {
                recognizerDialog.dismiss();
            }

            // Error code 14002 shows the plain description plus an extra hint; every other error
            // shows only its error description.
            if (error.getErrorCode() == 14002) {
                showToast(error.getPlainDescription(true) + "\n请确认是否已开通翻译功能");
            } else {
                showToast(error.getErrorDescription());
            }
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {

            Log.i("tag", "111111 = "+result.getResultString());
            // Each chunk is parsed to plain text and appended. For example, chunks "brake" and "
            // pad" become "brake pad", and that text is only used once isLast is true.
            String speechText = parseSpeechResult(result.getResultString());
            resultBuffer.append(speechText);
            if (isLast) {
                if (recognizerDialog != null && recognizerDialog.isShowing()) {
                    recognizerDialog.dismiss();
                }

                String keyword = resultBuffer.toString();
                // Silence, or JSON that failed to parse, leaves the buffer empty, and then no
                // query is sent.
                if (!TextUtils.isEmpty(keyword)) {
                    searchEdit.setText(keyword);
                    queryParts(keyword, QueryPartsByKeyRequesParams.QueryMode.Voice);
                }
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {

        // The icon only hides the keyboard; it does not start a search.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.hideKeyboard(context, searchEdit);
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes suggestions directly, which works because the list has no
                // header view and the adapter is backed by this same list.
                queryParts(suggestions.get(position),
                        QueryPartsByKeyRequesParams.QueryMode.Initial);
            }
        });

        // A long press opens the voice dialog, and the touch listener stops listening when the
        // finger lifts, giving press-and-hold dictation.
        searchButton.setOnLongClickListener(view -> onSearchLongClick(view));
        searchButton.setOnTouchListener((view, event) -> onSearchTouch(view, event));

        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.hideKeyboard(context, searchEdit);
                finish();
            }
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus hides the result text and empties the suggestion list; losing
                // focus hides the keyboard.
                if (hasFocus) {
                    resultText.setVisibility(View.GONE);
                    suggestions.clear();
                    suggestAdapter.notifyDataSetChanged();
                    resultList.setVisibility(View.VISIBLE);
                } else {
                    AndroidUtils.hideKeyboard(context, searchEdit);
                }
            }
        });

        // Typed input is capped at 31 characters.
        searchEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(31)});
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = searchEdit.getText().toString().trim();
                // Only the search action with non-empty trimmed text is handled. Returning false
                // for anything else leaves the action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && keyword.length() > 0) {
                    queryParts(keyword, QueryPartsByKeyRequesParams.QueryMode.Manual_Input);
                    return true;
                }

                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable it) {
                String keyword = it.toString();
                // Matching runs on every non-empty change; emptying the field leaves the previous
                // suggestions as they were.
                if (!TextUtils.isEmpty(keyword)) {
                    PartNameMatcher.getInstance().match(keyword.trim(), vehicleList.getPartNameListAsList(), new MatchCallback() {
                        @Override
                        public void onMatched(List<String> results) {
                            // The adapter's list is only changed inside runOnUiThread, because
                            // Android views and their adapters must be updated on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null == suggestions) {
                                        suggestions = new ArrayList<>();
                                    } else {
                                        suggestions.clear();
                                    }
                                    suggestions.addAll(results);
                                    if (null != suggestAdapter) {
                                        suggestAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                        }

                        // Match errors are ignored, so the suggestions keep their previous
                        // contents.
                        @Override
                        public void onError(Exception e) {
                        }
                    });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start,
                                      int before, int count) {
            }
        });
    }

    private void initViews() {
        titleBar = findViewById(R.id.activity_yjl_parts_search_title);
        searchEdit = findViewById(R.id.activity_yjl_part_select_search_edit);
        searchIcon = findViewById(R.id.activity_yjl_part_select_list_search);
        resultList = findViewById(R.id.activity_yjl0_parts_search_list);
        resultText = findViewById(R.id.activity_yjl_parts_search_result);
        searchButton = findViewById(R.id.activity_yjl_part_select_list_search_btn);
        // The list has to exist before the adapter is created, because the adapter keeps this
        // instance.
        suggestions = new ArrayList<>();
        suggestAdapter = new PartsKeywordAdapter(context, suggestions);
        resultList.setAdapter(suggestAdapter);
        SpanTexts.SpanBuilder searchBuilder = SpanTexts.of("按住说出配件名称\n");
        searchBuilder.append("（可以一次说多个配件哦）");
        // The button label has two lines, and the second line is given a proportion of 0.7.
        searchBuilder.relativeSize(0.7f);
        searchButton.setText(searchBuilder.build());
    }

    private void showPartList(List<PartBean> partBeans, String partName) {
        // A null or empty result shows a toast and does not navigate.
        if (null != partBeans && partBeans.size() > 0) {
            if (null == this.partBeans) {
                this.partBeans = new ArrayList<>();
            } else {
                this.partBeans.clear();
            }

            this.partBeans.addAll(partBeans);
            // The result screen receives the brand class, the searched keyword and the parts.
            // Request code 3000 is matched in onActivityResult.
            Intent intent = new Intent(context, YJLPartsSelectListActivity.class);
            intent.putExtra("intent_brandClass", vehicleList.getVehicle().getBrandClass());
            intent.putExtra("intent_search_content", partName);
            intent.putParcelableArrayListExtra("intent_YJLPartBean", this.partBeans);
            startActivityForResult(intent, 3000);

            AndroidUtils.hideKeyboard(context, searchEdit);
        } else {
            ToastUtils.showTextAsync(context, "没有推荐的配件");
        }
    }

    private boolean onSearchLongClick(View v) {
        // Resetting first ensures the new session's text starts from empty.
        resultBuffer.setLength(0);
        setSpeechParams();
        recognizerDialog.setListener(recognizerListener);
        Window window = recognizerDialog.getWindow();
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (null != vibrator) {
            vibrator.vibrate(100);
        }

        // The window changes are applied after show: a zero dim amount keeps the screen behind
        // undimmed, and the view tagged "textlink" is hidden.
        recognizerDialog.show();
        if (null != window) {
            window.setDimAmount(0f);
            TextView txt = window.getDecorView().findViewWithTag("textlink");
            txt.setVisibility(View.INVISIBLE);
        }

        // Touching outside cannot close the dialog, so the session ends only through a result, an
        // error, or lifting the finger.
        recognizerDialog.setCanceledOnTouchOutside(false);
        return false;
    }

    /**
     * ACTION_UP and ACTION_CANCEL are handled the same way, so both a normal release and an
     * interrupted gesture stop listening. Returning false keeps the events flowing, so long-press
     * detection still fires.
     */
    private boolean onSearchTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:{
                if (null != speechRecognizer && speechRecognizer.isListening()) {
                    speechRecognizer.stopListening();
                }
            } break;

            case MotionEvent.ACTION_CANCEL: {
                if (null != speechRecognizer && speechRecognizer.isListening()) {
                    speechRecognizer.stopListening();
                }
            } break;
            default: break;
        }

        return false;
    }

    private void onSpeechInit(int code) {
        Log.d(logTag, "SpeechRecognizer init() code = " + code);
        // Any code other than 0 is treated as a failure and shown to the user with its number.
        if (code != 0) {
            showToast("初始化失败，错误码：" + code);
        }
    }

    private void queryParts(String keyword,
                            QueryPartsByKeyRequesParams.QueryMode mode) {
        // A null keyword is dropped here. Callers already filter out empty text, but a
        // whitespace-only keyword would still be sent after trimming.
        if (null == keyword) {
            return;
        }

        // The progress dialog shown here is dismissed on the UI thread in both the success and the
        // failure callback.
        showProgressDialog();
        final String partKeyword = keyword.trim();
        QueryPartsByKeyRequesParams params = new QueryPartsByKeyRequesParams();
        // Car info is read from preferences under "object_car_info" and sent with every query.
        params.setCarInfo(PrefsUtil.getObject("object_car_info", CarInfo.class));
        params.setKeyword(partKeyword);
        params.setQueryMode(mode);
        RequestManager.getInstance().query(params, new ResultCallback() {
            @Override
            public void onSuccess(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        QueryPartsResult response = gson.fromJson(json, QueryPartsResult.class);
                        dismissProgressDialog();
                        // The trimmed keyword is what the result screen receives as the search
                        // content.
                        showPartList(response.getPartList(), partKeyword);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showToast("没有找到此配件");
                    }
                });
            }
        });
    }

    private void setSpeechParams() {
        // Passing null for PARAMS clears earlier settings before the rest are applied. The JSON
        // result type is the format parseSpeechResult reads, and both silence timeouts are set to
        // 10000.
        speechRecognizer.setParameter(SpeechConstant.PARAMS, null);
        speechRecognizer.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
        speechRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
        speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        speechRecognizer.setParameter(SpeechConstant.ACCENT, "zh_cn");
        speechRecognizer.setParameter(SpeechConstant.VAD_BOS, "10000");
        speechRecognizer.setParameter(SpeechConstant.VAD_EOS, "10000");
        speechRecognizer.setParameter(SpeechConstant.ASR_PTT, "0");
    }

    private void handlePermissionDenied(List permissions) {
        // The settings dialog appears only when AndPermission.hasAlwaysDeniedPermission returns true for the denied list; otherwise
        // nothing happens.
        if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            // Request code 20 links back to onActivityResult, which asks for the permission again.
            showPermissionSettingDialog(this, permissions, 20);
        }
    }

    private void onPermissionCancel(SettingService setting) {
        // Without the permission the screen is closed.
        setting.cancel();
        finish();
    }

    private void requestPermissions(String... permissions) {
        com.yanzhenjie.permission.AndPermission.with(this)
                .permission(permissions)
                .rationale(permissionRationale)
                .onGranted(onGranted -> {

                })
                .onDenied(onDenied -> {
                    handlePermissionDenied(onDenied);
                })
                .start();
    }

    @Override
    protected  void onResume() {
        super.onResume();
    }

    @Override
    public void showPermissionSettingDialog(final Activity context, List<String> denied, int code) {
        // The message fills a string resource with the items from Permission.transformText, joined by newlines.
        final String message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", Permission.transformText(context, denied)));
        final SettingService setting = com.yanzhenjie.permission.AndPermission.permissionSetting(context);
        ConfirmDialog dialog = new ConfirmDialog(this.context, R.style.dialog);
        dialog.setDialogTitle(message);
        dialog.setCancelAction(getResources().getString(R.string.no), () -> onPermissionCancel(setting));
        dialog.setSubmitAction(getResources().getString(R.string.setting), () -> setting.execute(code));
        // The dialog cannot be dismissed, so the user must pick either cancel, which closes the
        // screen, or settings, which passes the code to setting.execute.
        dialog.setCancelable(false);
        dialog.show();
    }

    // Joins the recognized words ("ws" -> "cw" -> "w") of a JSON speech result.
    public String parseSpeechResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener     tokener     = new JSONTokener(json);
            JSONObject      obj         = new JSONObject(tokener);
            JSONArray       words       = obj.getJSONArray("ws");
            // For example, {"ws":[{"cw":[{"w":"A"}]},{"cw":[{"w":"B"}]}]} yields "AB". On a parse
            // error the exception is printed and whatever was appended so far is returned, which
            // may be empty.
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                for (int j = 0; j < items.length(); j++) {
                    JSONObject wordObj = items.getJSONObject(j);
                    String word = wordObj.getString("w");
                    ret.append(word);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the part list with request code 3000 passes RESULT_OK up and
        // closes this screen too.
        if (Activity.RESULT_OK == resultCode && 3000 == requestCode) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        // Returning from the settings screen (code 20) asks for the permission again, whatever the
        // result code.
        if (requestCode == 20) {
            requestPermissions(Manifest.permission.RECORD_AUDIO);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The vehicle list is read before the listeners are bound, because the text watcher and
        // showPartList depend on it.
        vehicleList = (VINVehicleList) getIntent().getSerializableExtra("intent_object_vin");
        setContentView(R.layout.activity_yjl_part_search);

        permissionRationale = new PermissionRationale();
        initViews();
        bindListeners();
        requestPermissions(Manifest.permission.RECORD_AUDIO);
        speechRecognizer = SpeechRecognizer.createRecognizer(this, initListener);
        recognizerDialog = new RecognizerDialog(this, initListener);
    }

    @Override
    protected void onDestroy() {
        if (null != recognizerDialog && recognizerDialog.isShowing()) {
            recognizerDialog.dismiss();
        }
        super.onDestroy();
        // The recognizer is cancelled before it is destroyed so that any session still running is
        // stopped first.
        if (null != speechRecognizer) {
            speechRecognizer.cancel();
            speechRecognizer.destroy();
        }
    }
}
