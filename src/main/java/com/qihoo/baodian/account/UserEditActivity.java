/*
 * Profile edit screen that shows the signed-in user's nickname, signature, avatar and login
 * source, and opens sub-screens for nickname, signature, password and avatar changes, updating
 * itself from their results. For the avatar, the bottom sheet starts the gallery (request 1002) or
 * the camera (10001). Either image goes to the crop screen (1003), whose result path is uploaded
 * through AuthManager with this activity registered as pause listener. onResult then shows the
 * cropped file as a round bitmap and asks LoginManager to fetch user info again. A password change
 * (1004) or a logout finishes the screen.
 */
package com.qihoo.baodian.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.baodian.R;
import com.qihoo.baodian.image.ImageLoader;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.baodian.search.StorageDirs;
import com.qihoo.baodian.widget.AvatarPickDialog;
import com.qihoo.login.AuthManager;
import com.qihoo.login.PauseListener;
import com.qihoo.m.model.BaseResult;
import com.qihoo.m.model.UserInfo;
import com.qihoo.util.BitmapUtils;

import java.io.File;

public class UserEditActivity extends AccountBaseActivity implements View.OnClickListener, PauseListener {

    /**
     * Built on the first header tap and reused afterwards; null after onDestroy.
     */
    private AvatarPickDialog avatarDialog;
    private ImageView headerImage;
    private TextView nickNameView, loginAccountView, signatureView;

    /**
     * Set from the crop result before the upload starts, and read in onResult to show the image
     * that was uploaded.
     */
    private  String cropImagePath;
    /**
     * Camera output file "srcfile.jpg" in the temp dir; created by the take-photo click, or again
     * in the camera result if the field is null there.
     */
    private  File photoFile;

    private void dismissAvatarDialog(){
        if(avatarDialog!=null&&avatarDialog.isShowing()){
            avatarDialog.dismiss();
        }
    }

    /**
     * An empty path, for example when the gallery Uri resolved to nothing, shows a failure toast
     * instead of opening the crop screen.
     */
    private void startCropActivity(String cropPath){
        if(!TextUtils.isEmpty(cropPath)){
            Intent intent=new Intent(UserEditActivity.this,AccountCropAvatarActivity.class);
            intent.putExtra(AccountCropAvatarActivity.EXTRA_IMAGE_PATH,cropPath);
            startActivityForResult(intent,1003);
        }else{
            Toast.makeText(this,R.string.account_select_image_fail,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Falls back to the placeholder text when there is no user info or the signature is empty.
     */
    private void refreshSignature(){
        UserInfo userInfo= LoginManager.getInstance().getUserInfo();
         if(userInfo!=null&&!TextUtils.isEmpty(userInfo.signature)){
             signatureView.setText(userInfo.signature);
         }else{
             signatureView.setText(R.string.signature_empty);
         }

    }

    @Override
    public final void onResult(BaseResult baseResult) {
        // The loading dialog is closed on every outcome; errorCode 0 means success and a null
        // result is reported as no network.
        dismissLoading();
        if (baseResult != null) {
            if (baseResult.errorCode == 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(cropImagePath);
                // The header view's layout height is passed as the size for the round bitmap.
                bitmap = BitmapUtils.makeRoundBitmap(bitmap, headerImage.getLayoutParams().height);
                headerImage.setImageBitmap(bitmap);
                LoginManager.getInstance().requestUserInfo();
                Toast.makeText(UserEditActivity.this, R.string.account_change_header_success, Toast.LENGTH_SHORT).show();
            } else {
                showToast(baseResult.message);
            }
        } else {
            Toast.makeText(UserEditActivity.this, R.string.without_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result is not correct
        if (resultCode !=  Activity.RESULT_OK){
           return;
        }
        switch (requestCode) {
            case 1004:
                // A successful password change also closes this screen.
                finish();
                break;

            case 1005:
                // The new nickname is read back from LoginManager, not from the returned intent.
                nickNameView.setText(LoginManager.getInstance().getNickname());
                break;

            case 1006:
                refreshSignature();
                break;

            case 1002:
                // The gallery returns a content Uri, which is turned into a file path for the crop
                // screen.
                Uri selectedImage = data.getData();
                String path = BitmapUtils.getRealPathFromUri(selectedImage,UserEditActivity.this);
                startCropActivity(path);
                break;

            case 1003:
                // AccountCropAvatarActivity returns the path under RESULT_IMAGE_PATH. An empty path
                // returns early, before any loading dialog is shown.
                cropImagePath = data.getStringExtra(AccountCropAvatarActivity.RESULT_IMAGE_PATH);
                if(!TextUtils.isEmpty(cropImagePath)){
                    showLoadingWithMessage(getString(R.string.account_uploading_headpic));
                    // The listener is registered before saveThumb so the upload result reaches
                    // onResult.
                    AuthManager.getInstance().setPauseListener(this);
                    AuthManager.getInstance().saveThumb(this,cropImagePath);
                }else {
                    return;
                }
                break;

            case 10001:
                // Builds the same temp path the take-photo click used if the field was reset while
                // the camera was open.
                if(photoFile==null){
                    photoFile = new File(StorageDirs.getInstance().getTempDir(),"srcfile.jpg");
                }
                if(photoFile!=null){
                    // If the camera wrote nothing to the output file, the small Bitmap under the
                    // "data" extra is saved there instead.
                    if(!photoFile.exists()){
                        Bundle extras = data.getExtras();
                        Bitmap avatar = (Bitmap) extras.get("data");
                        BitmapUtils.saveBitmap(avatar,photoFile);
                    }
                }
                startCropActivity(photoFile.getAbsolutePath());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changeheaderlinearLayout:
                // Configured once: it sits at the bottom, uses the popup animation, cancels on an
                // outside tap, and sends its button clicks to this onClick.
                if(avatarDialog==null){
                    avatarDialog = new AvatarPickDialog(this);
                    Window window = avatarDialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    window.setWindowAnimations(R.style.PopupAnimation);
                    avatarDialog.setCanceledOnTouchOutside(true);
                    avatarDialog.setClickListener(this);
                }

                // Tapping the header row toggles the sheet.
                if(avatarDialog.isShowing()){
                    avatarDialog.dismiss();
                }else{
                    avatarDialog.show();
                    // The width is set after show so the sheet fills the screen width.
                    WindowManager.LayoutParams params = avatarDialog.getWindow().getAttributes();
                    params.width = getResources().getDisplayMetrics().widthPixels;
                    avatarDialog.getWindow().setAttributes(params);
                }
                break;
            case R.id.btn_pickphoto:
                Intent intent=new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                startActivityForResult(intent, 1002);
                dismissAvatarDialog();
                break;
            case R.id.btn_takephoto:
                // Created before the capture intent because its Uri is handed to the camera as
                // EXTRA_OUTPUT.
                if(photoFile==null){
                    photoFile = new File(StorageDirs.getInstance().getTempDir(),"srcfile.jpg");
                }
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(captureIntent, 10001);
                dismissAvatarDialog();
                break;
            case R.id.btn_cancel:
                dismissAvatarDialog();
                break;

            case R.id.nicknamelinearLayout:
                Intent nickName = new Intent(UserEditActivity.this, ChangeNickNameActivity.class);
                startActivityForResult(nickName, 1005);
                break;

            case R.id.descLinearLayout:
                Intent signatureIntent = new Intent(UserEditActivity.this, UserSignatureActivity.class);
                startActivityForResult(signatureIntent, 1006);
                break;

            case R.id.changePasswordlinearLayout:
                Intent changePasswordIntent = new Intent(UserEditActivity.this, ChangePasswordActivity.class);
                startActivityForResult(changePasswordIntent, 1004);
                break;
            case R.id.logoutTextView:
                // Login state is cleared before the screen closes.
                LoginManager.getInstance().clearLogin(UserEditActivity.this);
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);

        TextView nickNameLabelView = (TextView) findViewById(R.id.nickNameLabelTextView);
        // Each label is wrapped in the colon format string.
        nickNameLabelView.setText(getString(R.string.colon,getString(R.string.nick_name)));

        TextView accountLabelView = (TextView) findViewById(R.id.loginAccountLabelTextView);
        accountLabelView.setText(getString(R.string.colon,getString(R.string.login_account)));

        TextView descLabelView = (TextView) findViewById(R.id.descLabelTextView);
        descLabelView.setText(getString(R.string.colon,getString(R.string.user_desc)));

        headerImage = (ImageView)findViewById(R.id.user_head_img);
        nickNameView = (TextView)findViewById(R.id.nickNameTextView);
        loginAccountView = (TextView)findViewById(R.id.loginAccountTextView);
        signatureView = (TextView)findViewById(R.id.descTextView);

        findViewById(R.id.changeheaderlinearLayout).setOnClickListener(this);
        findViewById(R.id.nicknamelinearLayout).setOnClickListener(this);
        findViewById(R.id.changePasswordlinearLayout).setOnClickListener(this);
        findViewById(R.id.logoutTextView).setOnClickListener(this);
        findViewById(R.id.descLinearLayout).setOnClickListener(this);

        UserInfo userInfo= LoginManager.getInstance().getUserInfo();
        if(userInfo!=null) {
            nickNameView.setText(userInfo.nickname);
            refreshSignature();
            ImageLoader.loadWithEffect(headerImage,userInfo.avatarUrl, R.mipmap.default_face,true);
            // An empty fromSite means a phone account, which shows the phone and keeps the
            // password row. Any other value hides the password row, and only the three known
            // sources set a label; an unknown source leaves the account text unchanged.
            if("".equals(userInfo.fromSite)){
                loginAccountView.setText(userInfo.loginPhone);
            }else{
                findViewById(R.id.changePasswordlinearLayout).setVisibility(View.GONE);
                //登录来源, 第三方qq登录"qq", 第三方微信登录"weixin", 微博登录"weibo"
                if ("weixin".equals(userInfo.fromSite)) {
                    loginAccountView.setText("微信登录");
                } else if ("weibo".equals(userInfo.fromSite)) {
                    loginAccountView.setText("微博登录");
                } else if ("qq".equals(userInfo.fromSite)) {
                    loginAccountView.setText("QQ登录");
                }
            }

        }else {
            // Without user info, a toast asks the user to log in and the screen closes at once.
            Toast.makeText(this,"请先登录",Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissAvatarDialog();
        avatarDialog = null;
        // Clears the listener that was set before the avatar upload.
        AuthManager.getInstance().setPauseListener(null);
    }

}
