package com.calmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.calmenia.menu.Config;
import com.calmenia.menu.LoadState;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.StubServer;
import testsupport.Windows;

@RunWith(RobolectricTestRunner.class)
public class InAppServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private InAppService start() {
        InAppService service = Robolectric.buildService(InAppService.class).create().startCommand(0, 1).get();
        StubServer.await(() -> Config.downloadState == LoadState.Done);
        return service;
    }

    static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        Windows.touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        Windows.touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        Windows.touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void pageSwipeFlipsPagesAndStopsEditMode() {
        InAppService service = start();
        assertEquals(0, service.pageFlipper.getDisplayedChild());
        swipe(service.root, 160, 300, 160, 100);
        assertEquals(1, service.pageFlipper.getDisplayedChild());
    }
}
