/*
 * Shows the real-name form, with inputs for name and identity number, a notice rendered from HTML,
 * a help link, and a close button that asks for confirmation. initView finds the views, wires
 * click and text handling, and creates the FYRealNameController. initData fills in the notice and
 * reads businessStatus from the arguments. Submitting disables the button and hands the name, the
 * identity text, and the current user's unionId and openId to the controller. Its listener
 * re-enables the button, then either shows an error toast or, depending on the returned client
 * action, finishes the activity, switches to the guardian page, or shows an SDK tip.
 */
package com.brivania.antiaddiction.businiss.personrealname;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivania.antiaddiction.base.BaseFragment;
import com.brivania.antiaddiction.businiss.IFYRealNameListener;
import com.brivania.antiaddiction.config.Const;
import com.brivania.antiaddiction.manager.FYANCallbackManager;
import com.brivania.antiaddiction.manager.FYANUserManager;
import com.brivania.antiaddiction.manager.FYModelManger;
import com.brivania.antiaddiction.manager.FYRealNameFragmentManager;
import com.brivania.antiaddiction.model.FYANUserInfo;
import com.brivania.antiaddiction.model.FYGuardianRealNameResult;
import com.brivania.antiaddiction.model.FYRealNameResult;
import com.brivania.antiaddiction.model.FYSubGuardianRealNameResult;
import com.brivania.antiaddiction.navigater.FYANNavigater;
import com.brivania.antiaddiction.service.LogService;
import com.brivania.antiaddiction.util.FYANLogoController;
import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYBaseToast;
import com.brivania.core.utils.FYDrawableUtil;
import com.brivania.core.utils.FYResUtils;
import com.brivania.core.utils.FYStringUtils;
import org.apache.commons.text.StringEscapeUtils;
import com.brivania.core.widget.FYSmallPoPDialog;

import java.util.Map;

/**
 * Real-name verification page.
 */
public class FYRealNameFragment extends BaseFragment implements View.OnClickListener {

  private ImageView ivClose;
  private ImageView ivCodeClear;
  private ImageView ivNameClear;
  private Button commitbtn;
  private TextView commitquestion;
  private TextView textConent;
  private EditText nameCode;
  private EditText cardCode;
  private RelativeLayout titlebg;

  /**
   * Read from the businessStatus argument, and 0 when that argument is absent. It is passed on to
   * the success, guardian and tip flows, and on exit it selects between the offline callback and
   * the failure callback.
   */
  private int businessStatus;
  /**
   * Created in initController; a submit click before initView has run would find it null.
   */
  private FYRealNameController controller;
  private String url;

  /**
   * Starts as the default notice below and is replaced in initData by a non-empty msg argument.
   */
  private String content;

  {
    // The instance initializer runs before any constructor body, so content is set before initData
    // reads or overrides it.
    content = "<font size=\"4px\" style=\"line-height:1.5\" ><font color=\"#111111\">根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，所有网络游戏用户提交的实名注册信息，必须通过国家新闻出版署网络游戏防沉迷实名认证系统验证。请使用真实有效身份信息进行实名认证，我们承诺将严格保管好您的个人信息。</font></font>";
  }

  @Override
  public void onClick(View v) {
    // Ids come from FYResUtils at runtime and are not compile-time constants, so they are compared
    // in an if chain instead of a switch.
    int vId = v.getId();

    if (vId == FYResUtils.getId("iv_close")) {
      // Close
      showExit();

    } else if (vId == FYResUtils.getId("commitbtn")) {
      // Submit
      commitbtn.setEnabled(false);
      // The button stays disabled until a listener callback re-enables it, which blocks a second
      // submit while a request is pending. Line breaks are removed from the name and it is
      // trimmed, while the identity text is passed exactly as typed.
      String name = nameCode.getText().toString().replaceAll("\n", "").trim();
      String identification = cardCode.getText().toString();
      // Assumes a current user is set; the user info is dereferenced without a check.
      FYANUserInfo fyAnUserInfo = FYANUserManager.getInstance().getUserInfo();
      String unionId = fyAnUserInfo.getUnionId();
      String openId = fyAnUserInfo.getOpenId();
      controller.realName(unionId, openId, name, identification);

    } else if (vId == FYResUtils.getId("commitquestion")) {
      // Assumes the init config has been loaded; the help link opens its problem_url in a browser.
      FYANNavigater.openBrowser(FYModelManger.getInstance().getInitConfig().getProblem_url());
      report5010EventId();

    } else if (vId == FYResUtils.getId("iv_name_clear")) {
      nameCode.setText("");

    } else if (vId == FYResUtils.getId("iv_card_clear")) {
      cardCode.setText("");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    LogService.init()
        .eventId("15006")
        .desc("实名认证业务-展示页面")
        .report();
  }

  @Override
  public void managerPage(Bundle bundle) {
    super.managerPage(bundle);
  }

  @Override
  public int getLayoutId() {
    int layoutId = FYResUtils.getLayoutId("fyan_portrait_realname");
    // A value of "0" selects the landscape layout; any other value, null included, keeps the
    // portrait layout, because equals is called on the literal.
    if ("0".equals(FYCoreConfigManager.getInstance().FY_GAME_ORIENTATION)) {
      layoutId = FYResUtils.getLayoutId("fyan_land_realname");
    }
    return layoutId;
  }

  @Override
  public void initView(final View rootView) {
    super.initView(rootView);

    // Used as the close button's image below, so that button shows a back arrow.
    Drawable drawable = FYAPP.getInstance().getApplication().getResources().getDrawable(FYResUtils.getDrawableId("fyan_left_back"));
    // Initialize
    nameCode = rootView.findViewById(FYResUtils.getId("namecode"));
    cardCode = rootView.findViewById(FYResUtils.getId("cardcode"));
    commitquestion = rootView.findViewById(FYResUtils.getId("commitquestion"));
    commitbtn = rootView.findViewById(FYResUtils.getId("commitbtn"));
    ivClose = rootView.findViewById(FYResUtils.getId("iv_close"));
    commitquestion.setTextColor(Color.parseColor("#1D67FA"));
    ivNameClear = rootView.findViewById(FYResUtils.getId("iv_name_clear"));
    ivCodeClear = rootView.findViewById(FYResUtils.getId("iv_card_clear"));
    textConent = rootView.findViewById(FYResUtils.getId("textconent"));
    titlebg = rootView.findViewById(FYResUtils.getId("titlebg"));

    // Set the back arrow image
    ivClose.setImageDrawable(drawable);

    // Click events
    ivClose.setOnClickListener(this);
    commitbtn.setOnClickListener(this);
    commitquestion.setOnClickListener(this);
    ivCodeClear.setOnClickListener(this);
    ivNameClear.setOnClickListener(this);

    // Both calls use the fields assigned above. initData also dereferences those views, so it must
    // run after initView.
    initEdtext();

    initController();

    FYANLogoController.controlBottomLogoDisplay(rootView);
  }

  @Override
  public void initData() {
    super.initData();

    report5008EventId();

    // Disable the fullscreen extract UI of the keyboard
    nameCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    cardCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

    Bundle arguments = getArguments();
    if (arguments != null) {
      // unescapeJava turns escape sequences in the msg argument, such as a backslash followed by
      // n, into real characters before the text is rendered as HTML.
      String msg = StringEscapeUtils.unescapeJava(arguments.getString("msg"));
      if (!FYStringUtils.isEmpty(msg)) {
        content = msg;
      }
      // getInt returns 0 when the key is missing.
      businessStatus = arguments.getInt("businessStatus");
    }

    // If SDK version is adapted to 7.0
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // On API 24 and later the overload that takes a mode flag is used, with
      // FROM_HTML_MODE_LEGACY; earlier versions lack that overload and use the single-argument
      // form.
      textConent.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
    } else {
      textConent.setText(Html.fromHtml(content));
    }
  }

  private void initEdtext() {

    // Name input box
    nameCode.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // The clear icon is visible only while the name field has text.
        if (s.toString().length() != 0) {
          ivNameClear.setVisibility(View.VISIBLE);
        } else {
          ivNameClear.setVisibility(View.GONE);
        }
        // The button text is full white when both fields have text and 50% white otherwise. Only
        // the color changes and the button stays clickable, so empty input is caught by the
        // controller's checks.
        if (s.toString().length() != 0 && cardCode.length() != 0) {
          commitbtn.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
          commitbtn.setTextColor(Color.parseColor("#80FFFFFF"));
        }
      }
    });

    // ID input box
    cardCode.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (s.toString().length() != 0) {
          ivCodeClear.setVisibility(View.VISIBLE);
        } else {
          ivCodeClear.setVisibility(View.GONE);
        }
        if (s.toString().length() != 0 && nameCode.length() != 0) {
          commitbtn.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
          commitbtn.setTextColor(Color.parseColor("#80FFFFFF"));
        }
        // Text longer than 18 characters is cut to its first 18 and the cursor is moved to the
        // end. The setText call re-enters this watcher once with length 18, which does not cut
        // again.
        if (s.length() > 18) {
          cardCode.setText(s.subSequence(0, 18));
          Selection.setSelection(cardCode.getText(), 18);
        }
      }
    });

    // Allow only digits and 'X'/'x' in the ID input
    cardCode.setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(18) {
      @Override
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // For the last 'x' or 'X'
        while (start < end) {
          if (!Character.isDigit(source.charAt(start)) && source.charAt(start) != 'X' && source.charAt(start) != 'x') {
            return "";
          }
          start++;
        }

        // Returning the source unchanged accepts the inserted text as it is.
        return source;
      }
    }});
  }

  /**
   * Youth Anti-Addiction Certification Initialization
   */
  private void initController() {

    controller = new FYRealNameController(new IFYRealNameListener() {
      @Override
      public void onRealNameSuccess(FYRealNameResult model) {
        // Every success re-enables the button first. A client action other than the three handled
        // below does nothing more and leaves the page open.
        commitbtn.setEnabled(true);

        if (model.getClient_action() == Const.ACTION_SUCCESS) {
          // Verification complete
          if (model.isCheck_success()) {
            FYBaseToast.show("实名认证成功");
          }

          // Create a log for successful certification completion
          LogService.init()
              .eventId("15006")
              .desc("实名认证业务-实名认证完成")
              .report();

          // The success callback fires before the top activity is finished and receives the
          // businessStatus read in initData.
          FYANCallbackManager.getInstance().checkHealthSuccess(businessStatus);
          FYAPP.getInstance().getTopActivity().finish();
        } else if (model.getClient_action() == Const.ACTION_GUARDIAN_NAME_VERIFICATION) {
          // Guardian verification
          // Create a log for redirecting to the guardian verification
          LogService.init()
              .eventId("15006")
              .desc("实名认证业务-跳转监护人强制认证")
              .report();

          // Stays in the same activity and hands the server's client_action_msg to the guardian
          // page; the page itself is not finished here.
          FYRealNameFragmentManager.getInstance().switchPage(businessStatus, Const.GUARDIAN_NAME_VERIFICATION_PAGE, model.getClient_action_msg());
        } else if (model.getClient_action() == Const.ACTION_SDK_TIP) {
          // Show the anti-addiction popup
          if (model.isCheck_success()) {
            FYBaseToast.show("实名认证成功");
          }
          // The activity is finished before the tip is requested, and the tip then shows the
          // server's client_action_msg.
          FYAPP.getInstance().getTopActivity().finish();

          // Create a log for showing the anti-addiction popup
          LogService.init()
              .eventId("15006")
              .desc("实名认证业务-显示防沉迷弹窗")
              .report();

          FYANNavigater.showSDKTip(businessStatus, model.getClient_action_msg());
        }
      }

      @Override
      public void onRealNameError(Map errorMessageMap) {
        commitbtn.setEnabled(true);
        // Only message is read, so local errors (key code) and server errors (key status) display
        // the same way; a map without a message shows the text null.
        FYBaseToast.show(String.valueOf(errorMessageMap.get("message")));
      }

      @Override
      public void onRealNameExtend(Map extendMap) {
        // Only re-enables the button; no message is shown.
        commitbtn.setEnabled(true);
      }

      @Override
      public void onRealNameCancel(String message) {
      }

      @Override
      public void onGuardianRealNameSuccess(FYGuardianRealNameResult model) {

      }

      @Override
      public void onGuardianSubmitSuccess(FYSubGuardianRealNameResult model) {

      }

    });
  }

  /**
   * Exit dialog
   */
  private void showExit() {

    Drawable continueDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#1D67FA"));
    Drawable mCanceldrawabe = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#ff999999"));

    FYSmallPoPDialog fySmallPopupDialog = new FYSmallPoPDialog();
    fySmallPopupDialog.setTitleStr("提示");
    fySmallPopupDialog.setTitleSize(16);
    fySmallPopupDialog.setTitleColor("#ff333333");

    fySmallPopupDialog.setContentStr("确定退出账号？根据国家相关规定，未实名账号不可进入游戏。退出后，再次进入需要重新实名认证。");
    fySmallPopupDialog.setContentSize(14);
    fySmallPopupDialog.setContentColor("#ff333333");

    fySmallPopupDialog.setmSuredrawabe(continueDrawable);
    fySmallPopupDialog.setmSureStr("继续认证");
    fySmallPopupDialog.setmSureColor("#1D67FA");
    fySmallPopupDialog.setContentLeft(true);
    fySmallPopupDialog.setmCancelColor("#ff999999");
    fySmallPopupDialog.setmCancelStr("退出");
    fySmallPopupDialog.setmCanceldrawabe(mCanceldrawabe);
    fySmallPopupDialog.setHideBar(true);
    // The cancel button, labelled to exit, ends verification. A businessStatus equal to
    // OFFLINE_CHECK_STATUS triggers the offline callback, and any other value triggers the failure
    // callback; the top activity is then finished. The continue button takes no action, which
    // leaves the form as it is.
    fySmallPopupDialog.setOnContinueCancelClick(new FYSmallPoPDialog.OnContinueCancelClick() {

      @Override
      public void onCancelClicked(String tag) {
        if (Const.OFFLINE_CHECK_STATUS == businessStatus) {
          FYANCallbackManager.getInstance().offlineCallback();
        } else {
          FYANCallbackManager.getInstance().checkHealthFailure(businessStatus);
        }
        report5009ResultEventId("0");
        FYAPP.getInstance().getTopActivity().finish();
      }

      @Override
      public void onContinueClicked(String tag) {
        // continue on
      }
    });

    // Any exception while showing the dialog is swallowed, so the dialog does not appear and the
    // page stays open.
    try {
      fySmallPopupDialog.show(getFragmentManager(), "");
    } catch (Exception ignored) {
    }

  }

  /**
   * Report the 5009 event
   *
   * @param isSuccess the result to report
   */
  private void report5009ResultEventId(String isSuccess) {

  }

  /**
   * Report the 5008 event
   */
  private void report5008EventId() {

  }

  /**
   * Report the 5010 event
   */
  private void report5010EventId() {

  }
}
