package com.ralredor.tvcore.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixraren.protocols.iplayer.IResizeModeView;
import com.ixraren.protocols.iplayer.RatioSurfaceView;
import com.ralredor.tvcore.util.ShellExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayControllerTest {

    @Test
    public void scaleModeReachesTheSurface() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        PlayController controller = new PlayController(RuntimeEnvironment.getApplication(), container);
        RatioSurfaceView surface = (RatioSurfaceView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);

        controller.setScaleMode(ScaleMode.MATCH_PARENT);
        assertEquals(IResizeModeView.ResizeMode.RESIZE_MODE_FULL_FILL, surface.getResizeMode());

        controller.setScaleMode(ScaleMode.INTELLIGENT_MATCH_PARENT);
        assertEquals(IResizeModeView.ResizeMode.RESIZE_MODE_FIT, surface.getResizeMode());
    }

    @Test(timeout = 30000)
    public void shellOutputLargerThanThePipeIsRead() {
        // The adb key events run through ShellExecutor; 100000 lines overfill a 64 KB pipe.
        ShellExecutor.ShellResult result = ShellExecutor.exec(new String[]{"seq 1 100000"}, false);
        assertEquals(0, result.exitCode);
        assertTrue(result.output.endsWith("99999100000"));
    }
}
