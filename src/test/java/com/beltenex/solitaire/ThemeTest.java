/*
 * Drives the theme dialog's face sets, card backs and backgrounds, and the own-picture flow:
 * storage permission, then image picker, then decoding into the app's files. It checks what the
 * card views and the board actually draw. Robolectric's shadow bitmaps keep a text description of
 * what was drawn, so pictures() pulls drawable names and decoded byte sizes out of that text, and
 * the assertions compare those names instead of pixels. baseline() resets the shared GameSettings
 * picks at each test's start, because the picks persist between activities and tests. The back
 * key, refused or broken pictures, and nested arrays in PlistParser are covered too.
 */
package com.beltenex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.game.GameSettings;
import com.beltenex.solitaire.util.PlistParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.SAXParserFactory;

/** The theme dialog's face sets, card backs, backgrounds and the player's own picture. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    /**
     * Each match fills exactly one group: "drawable/bg0" yields group 1 "bg0", and "Bitmap for
     * 1234 bytes" yields group 2 "1234 bytes".
     */
    static final Pattern PICTURE = Pattern.compile("drawable/(\\w+)|Bitmap for (\\d+ bytes)");

    /** The settings outlive an activity (and a test), so each test starts from known picks. */
    static GameSettings baseline() {
        // These are the same prefs the app reads. Face set 1, cardback21 and bg0 are the starting
        // picks the first test asserts.
        GameSettings settings = GameSettings.getInstance(RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity.PREFS_NAME, 0), false);
        settings.setNewCardFile(1);
        settings.setCardBack("cardback21");
        settings.setBackground("bg0");
        return settings;
    }

    static void idle(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    static Dialog openTheme(MainActivity activity) {
        activity.findViewById(R.id.btn_theme).performClick();
        // 700 ms of simulated time lets the theme dialog show before the latest dialog is read.
        idle(700);
        return ShadowDialog.getLatestDialog();
    }

    static ViewGroup tab(Dialog dialog, int tab, int grid) {
        dialog.findViewById(tab).performClick();
        // The grid is looked up after the tab click, so the returned grid is the one for that tab.
        return dialog.findViewById(grid);
    }

    /** A finger on the tile, sent through the grid as the window would. */
    static void tap(ViewGroup grid, View tile) {
        // getLeft and getTop are relative to the grid, so this is the tile's centre in grid
        // coordinates. For example, a tile at left 100 that is 80 wide gives x = 140.
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Dispatching through the grid lets its own touch handling pick the tile. The up event
        // comes 80 ms after the down at the same spot, so it is a short tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    /** The own-picture tile: the last one shown. */
    static void tapOwn(ViewGroup grid) {
        // Walks back from the last child past hidden tiles. With 8 children and the last one gone,
        // it taps index 6.
        int i = grid.getChildCount() - 1;
        while (grid.getChildAt(i).getVisibility() != View.VISIBLE) {
            i--;
        }
        tap(grid, grid.getChildAt(i));
    }

    /** The system's answer to the storage permission request the app made. */
    static void answerPermission(MainActivity activity, boolean grant) {
        // The permission request is recorded as an activity started for result, and 5000 is the
        // request code the app uses for it.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5000, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        if (grant) {
            // Granting in the shadow application makes later permission checks pass, which is why
            // the second own picture needs no answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The result carries the permission names and grant results in the extras the platform
        // uses for permission requests.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Delivering it through the recorded request routes the answer back to the app as its
        // permission result.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        idle(100);
    }

    /** The image picker the app opened answers with the given result. */
    static void pickerReturns(MainActivity activity, int requestCode, int result, File picture) {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(requestCode, pick.requestCode);
        // A cancelled pick sends no data intent. Otherwise the data is a file URI the app decodes.
        shadowOf(activity).receiveResult(pick.intent, result,
                picture == null ? null : new Intent().setData(Uri.fromFile(picture)));
        idle(300);
    }

    static File png() throws Exception {
        File file = File.createTempFile("own", ".png");
        file.deleteOnExit();
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0xff0000);
        // A real PNG that BitmapFactory can decode, unlike the invalid bytes the second test
        // writes.
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Names of the pictures a view draws: drawables by name, decoded files by their size. */
    static Set<String> pictures(String description) {
        // The linked set keeps names in first-drawn order and drops repeats.
        Set<String> names = new LinkedHashSet<String>();
        Matcher m = PICTURE.matcher(description);
        while (m.find()) {
            names.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return names;
    }

    static Set<String> drawn(View... views) {
        Set<String> names = new LinkedHashSet<String>();
        for (View view : views) {
            // The size is clamped to at least 1 because Bitmap.createBitmap rejects a zero width
            // or height, which a view that has not been laid out would have.
            Bitmap target = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(target));
            // The view draws into the shadow bitmap, and the shadow's description then names each
            // picture that was drawn.
            names.addAll(pictures(shadowOf(target).getDescription()));
        }
        return names;
    }

    static Set<String> cards(MainActivity activity) {
        ViewGroup parent = activity.findViewById(R.id.card_parent);
        View[] views = new View[parent.getChildCount()];
        for (int i = 0; i < views.length; i++) {
            views[i] = parent.getChildAt(i);
        }
        return drawn(views);
    }

    /** The face styles the card views draw (the digit after "_" in c1_4 ...). */
    static Set<String> faceStyles(MainActivity activity) {
        Set<String> styles = new LinkedHashSet<String>();
        for (String name : cards(activity)) {
            // "c1_4" matches and gives style "4". "cardback21" does not match. The single digit
            // after "_" is always the last character.
            if (name.matches("[cdhs]\\d+_\\d")) {
                styles.add(name.substring(name.length() - 1));
            }
        }
        return styles;
    }

    static Set<String> board(MainActivity activity) {
        // The cast assumes the board's background is a BitmapDrawable, both for built-in and own
        // backgrounds.
        Bitmap bitmap = ((BitmapDrawable) activity.findViewById(R.id.rootBoard).getBackground()).getBitmap();
        return pictures(shadowOf(bitmap).getDescription());
    }

    /** How a picture decoded from the app's private file shows in the drawings. */
    static String own(MainActivity activity, String file) {
        File saved = new File(activity.getFilesDir(), file);
        assertTrue(saved.length() > 0);
        // The saved file's length becomes "N bytes", the form PICTURE's second group takes from a
        // decoded bitmap's description.
        return saved.length() + " bytes";
    }

    @Test
    public void facesBacksBackgroundsAndOwnPicturesFromTheStart() throws Exception {
        GameSettings settings = baseline();
        ActivityController<MainActivity> controller = StartTest.start();
        MainActivity activity = controller.get();
        assertEquals(Set.of("1"), faceStyles(activity));
        assertTrue(cards(activity).contains("cardback21"));
        assertEquals(Set.of("bg0"), board(activity));

        Dialog dialog = openTheme(activity);
        // The fifth set's button shows up as face style "4" once the dialog closes.
        dialog.findViewById(R.id.dialog_card_btn_cardset5).performClick();
        ViewGroup backs = tab(dialog, R.id.dialog_theme_tab_middle, R.id.cardbackparent);
        assertEquals(8, backs.getChildCount()); // six backs, the own-picture slot, the extra own tile
        // The third tile becomes cardback23 as soon as it is tapped.
        tap(backs, backs.getChildAt(2));
        assertEquals("cardback23", settings.getCardBack());
        // The own background: the storage permission is asked for, then the picker opens.
        ViewGroup backgrounds = tab(dialog, R.id.dialog_theme_tab_right, R.id.gamebackparent);
        File picture = png();
        tapOwn(backgrounds);
        answerPermission(activity, true);
        // Request code 2 is the background picker. Code 1, used later, is the card back picker.
        pickerReturns(activity, 2, Activity.RESULT_OK, picture);
        String ownBackground = own(activity, "userdefined_background");
        assertNotEquals(picture.length() + " bytes", ownBackground); // decoded and scaled, not copied
        assertEquals(Set.of(ownBackground), board(activity));
        assertEquals("userdefined_background", settings.getBackground());
        assertTrue(settings.isUserDefinedBackground());
        // Child 5 is the own-background tile, which now draws the saved picture along with the gou
        // drawable.
        assertTrue(drawn(backgrounds.getChildAt(5)).containsAll(Set.of(ownBackground, "gou")));
        // The background showed at once, but the face set and back are checked only after the
        // close button is clicked.
        dialog.findViewById(R.id.negativeButton).performClick();
        idle(300);
        assertFalse(dialog.isShowing());
        assertEquals(Set.of("4"), faceStyles(activity));
        assertTrue(cards(activity).contains("cardback23"));
        assertFalse(cards(activity).contains("cardback21"));

        // Again: a background tile shows at once; the own card back needs no second permission.
        dialog = openTheme(activity);
        backgrounds = tab(dialog, R.id.dialog_theme_tab_right, R.id.gamebackparent);
        // A built-in background applies to the board while the dialog is still open.
        tap(backgrounds, backgrounds.getChildAt(3));
        assertEquals(Set.of("bg3"), board(activity));
        // No permission answer follows, because the grant from the first pick is still held.
        tapOwn(tab(dialog, R.id.dialog_theme_tab_middle, R.id.cardbackparent));
        pickerReturns(activity, 1, Activity.RESULT_OK, picture);
        String ownBack = own(activity, "userdefined_cardback");
        assertTrue(cards(activity).contains(ownBack));
        assertTrue(settings.isUserDefinedBackcard());
        dialog.findViewById(R.id.negativeButton).performClick();
        idle(300);

        // After a restart the picks, and the own card back, still show.
        controller.pause().stop().destroy();
        activity = StartTest.start().get();
        assertEquals(Set.of("4"), faceStyles(activity));
        assertTrue(cards(activity).contains(ownBack));
        assertEquals(Set.of("bg3"), board(activity));
        backs = tab(openTheme(activity), R.id.dialog_theme_tab_middle, R.id.cardbackparent);
        // After the restart, child 6 draws the own card back with gou, and child 7 is shown.
        assertTrue(drawn(backs.getChildAt(6)).containsAll(Set.of(ownBack, "gou")));
        assertEquals(View.VISIBLE, backs.getChildAt(7).getVisibility());
    }

    @Test
    public void ownPictureRefusedCancelledOrUnreadableChangesNothing() throws Exception {
        GameSettings settings = baseline();
        MainActivity activity = StartTest.start().get();
        ShadowActivity shadow = shadowOf(activity);
        ViewGroup backgrounds = tab(openTheme(activity), R.id.dialog_theme_tab_right, R.id.gamebackparent);

        tapOwn(backgrounds);
        // A refusal starts no picker, which the next assertion checks.
        answerPermission(activity, false);
        assertNull(shadow.getNextStartedActivityForResult());

        tapOwn(backgrounds);
        answerPermission(activity, true);
        pickerReturns(activity, 2, Activity.RESULT_CANCELED, null);

        // Without this, ShadowBitmapFactory returns a bitmap even for bytes that are not an image.
        // With it set false, decoding the broken file fails.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File unreadable = File.createTempFile("broken", ".png");
        unreadable.deleteOnExit();
        Files.write(unreadable.toPath(), "not a picture".getBytes("UTF-8"));
        // No permission answer is given here, since it was granted at the second tap.
        tapOwn(backgrounds);
        pickerReturns(activity, 2, Activity.RESULT_OK, unreadable);

        assertEquals("bg0", settings.getBackground());
        assertEquals(Set.of("bg0"), board(activity));
        // None of the three paths writes the own background file.
        assertFalse(new File(activity.getFilesDir(), "userdefined_background").exists());
    }

    @Test
    public void theBackKeyClosesThePickerAsTheCloseButtonDoes() {
        baseline();
        MainActivity activity = StartTest.start().get();
        Dialog dialog = openTheme(activity);
        dialog.findViewById(R.id.dialog_card_btn_cardset5).performClick();
        // A full key press, down then up, closes the dialog and applies the chosen face set as the
        // close button does.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(300);
        assertFalse(dialog.isShowing());
        assertEquals(Set.of("4"), faceStyles(activity));
    }

    @Test
    public void aPictureListMayHoldAnArrayInAnArray() throws Exception {
        PlistParser plist = new PlistParser();
        // PlistParser is the SAX handler here. The inner array must come out as a nested list,
        // followed by the plain string, in document order.
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(("<plist><dict><key>0</key>"
                + "<array><array><string>bg0</string></array><string>bg1</string></array></dict></plist>").getBytes("UTF-8")), plist);
        assertEquals(List.of(List.of("bg0"), "bg1"), plist.getResult().get("0"));
    }
}
