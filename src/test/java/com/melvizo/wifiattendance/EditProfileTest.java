package com.melvizo.wifiattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


public class EditProfileTest extends AppTest {
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private void openProfile(String email, String pic) {
        start("email", email, "name", "Asha Rao", "mobile", "9876543210", "wiproid", "W1001", "gender", "Female",
                "uber_email", "asha@uber.example", "profile_pic", pic);
        open("Edit Profile");
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The avatar's drawable once Picasso has set one. */
    private ImageView avatarLoaded() throws InterruptedException {
        ImageView avatar = activity.findViewById(R.id.ivProfile);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return avatar.getDrawable() != null;
        });
        return avatar;
    }

    @Test
    public void showsTheProfileAndSavesTheChangedFields() throws Exception {
        openProfile(ASHA, "");
        assertEquals(R.drawable.default_avatar, shadowOf(avatarLoaded().getDrawable()).getCreatedFromResId());
        assertEquals(ASHA, text(R.id.tvEmail));
        assertEquals("Asha Rao", text(R.id.etname));
        assertEquals("9876543210", text(R.id.etMobile));
        assertEquals("W1001", text(R.id.etWiproId));
        assertEquals("asha@uber.example", text(R.id.etUberoEmail));
        assertTrue(((RadioButton) activity.findViewById(R.id.rbFemale)).isChecked());

        type(R.id.etname, "Asha R. Rao");
        type(R.id.etMobile, "9000000001");
        ((RadioButton) activity.findViewById(R.id.rbMale)).setChecked(true);
        turnScreenWhileLoading(() -> activity.findViewById(R.id.btnLogin).performClick());
        Map<String, String> user = server.users.get(ASHA);
        waitFor(() -> user.get("name").equals("Asha R. Rao"));
        assertEquals("9000000001", user.get("mobile"));
        assertEquals("Male", user.get("gender"));
        assertEquals("W1001", user.get("wiproid"));
    }

    @Test
    public void checksTheFieldsBeforeSavingAndSaysWhenTheServerRefuses() throws Exception {
        openProfile(ASHA, "");
        type(R.id.etname, "");
        activity.findViewById(R.id.btnLogin).performClick();
        waitForSnackbar("Please enter name");
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        type(R.id.etname, "Asha");
        type(R.id.etMobile, "987654321");
        activity.findViewById(R.id.btnLogin).performClick();
        waitForSnackbar("Please enter valid mobile no.");
        assertEquals("Asha Rao", server.users.get(ASHA).get("name"));

        openProfile("nobody@northwind.example", "");
        activity.findViewById(R.id.btnLogin).performClick();
        waitForSnackbar("Profile not updated. Please try again!");
    }

    @Test
    public void pictureFromTheGalleryIsCroppedSquareUploadedAndShown() throws Exception {
        openProfile(ASHA, "");
        activity.findViewById(R.id.tvUpdatePicture).performClick();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{granted, granted, granted});
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picture = new File(activity.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(30, 50, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop).setup().get());
        shadowOf(activity).receiveResult(crop, cropper.getResultCode(), cropper.getResultIntent());

        Map<String, String> user = server.users.get(ASHA);
        waitFor(() -> !user.get("profile_pic").isEmpty());
        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(server.uploads.get(user.get("profile_pic"))));
        assertEquals(30, uploaded.getWidth());
        assertEquals(30, uploaded.getHeight());
        waitForSnackbar("Profile image updated successfully");

        openProfile(ASHA, user.get("profile_pic"));
        assertEquals(30, ((BitmapDrawable) avatarLoaded().getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void refusedPermissionsSayPermissionDenied() throws Exception {
        openProfile(ASHA, "");
        activity.findViewById(R.id.tvUpdatePicture).performClick();
        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{denied, denied, denied});
        waitForSnackbar("Permission Denied");
    }
}
