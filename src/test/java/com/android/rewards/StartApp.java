/*
 * Launches the activity with an intent whose "game_id" extra is set only when the system property
 * is. It waits for loading only in that case. It then walks the window's view tree to print its
 * texts and draws the same tree into a PNG.
 */
package com.android.rewards;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afusion.gamerewards.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): PostListActivity launched as the launcher does, against the stand-in backend on
 * the sample data, with -Dgame_id=ID as its "game_id" extra; prints the texts on the screen and saves
 * it as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent();
        // Without the property, no extra is put and nothing is awaited, so the texts and the image
        // show the screen as it is right after launch.
        if (System.getProperty("game_id") != null) {
            intent.putExtra("game_id", System.getProperty("game_id"));
            launch(intent);
            // Waits until shown reports View.GONE for linear_loader, so the print and the capture
            // both come after that view is hidden.
            waitFor(() -> shown(R.id.linear_loader) == View.GONE);
        } else {
            launch(intent);
        }
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw. NATIVE graphics mode is what makes draw produce real pixels under
        // Robolectric.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target folder, so it must already exist. The
        // quality argument of 100 has no effect on lossless PNG.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks depth first in child order. A view that is not VISIBLE ends the walk for its whole
     * subtree, so INVISIBLE and GONE branches print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses of TextView, such as buttons, print their labels too; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Testing instanceof in the loop condition makes a leaf view run no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
