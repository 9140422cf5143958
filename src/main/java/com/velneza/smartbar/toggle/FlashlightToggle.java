/*
 * Drives the camera flash as a torch through a two-state image button, using whether a Camera is
 * held open as the record of whether the light is on. Applying "On" opens the camera, sets torch
 * flash mode and starts the preview. Applying "Off" stops the preview and releases the camera. The
 * camera reference is static, so every instance of this toggle reads and changes the same shared
 * state, and getState reflects it without querying the hardware.
 */
package com.velneza.smartbar.toggle;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;

import com.velneza.smartbar.AnalyticsTracker;

public class FlashlightToggle extends CyclingImageButton
{

    /**
     * Shared by all instances. It is non-null only while this class holds the camera with torch
     * mode applied, and it is reset to null on release.
     */
    private static Camera camera = null;

    public FlashlightToggle(Context context)
    {
        super(context);

        // State names must match the strings getState returns and applyState tests.
        addStateFromResource("On", "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAQAAAAAYLlVAAAACXBIWXMAAAsTAAALEwEAmpwYAAADGGlDQ1BQaG90b3Nob3AgSUNDIHByb2ZpbGUAAHjaY2BgnuDo4uTKJMDAUFBUUuQe5BgZERmlwH6egY2BmYGBgYGBITG5uMAxIMCHgYGBIS8/L5UBFTAyMHy7xsDIwMDAcFnX0cXJlYE0wJpcUFTCwMBwgIGBwSgltTiZgYHhCwMDQ3p5SUEJAwNjDAMDg0hSdkEJAwNjAQMDg0h2SJAzAwNjCwMDE09JakUJAwMDg3N+QWVRZnpGiYKhpaWlgmNKflKqQnBlcUlqbrGCZ15yflFBflFiSWoKAwMD1A4GBgYGXpf8EgX3xMw8BSMDVQYqg4jIKAUICxE+CDEESC4tKoMHJQODAIMCgwGDA0MAQyJDPcMChqMMbxjFGV0YSxlXMN5jEmMKYprAdIFZmDmSeSHzGxZLlg6WW6x6rK2s99gs2aaxfWMPZ9/NocTRxfGFM5HzApcj1xZuTe4FPFI8U3mFeCfxCfNN45fhXyygI7BD0FXwilCq0A/hXhEVkb2i4aJfxCaJG4lfkaiQlJM8JpUvLS19QqZMVl32llyfvIv8H4WtioVKekpvldeqFKiaqP5UO6jepRGqqaT5QeuA9iSdVF0rPUG9V/pHDBYY1hrFGNuayJsym740u2C+02KJ5QSrOutcmzjbQDtXe2sHY0cdJzVnJRcFV3k3BXdlD3VPXS8Tbxsfd99gvwT//ID6wIlBS4N3hVwMfRnOFCEXaRUVEV0RMzN2T9yDBLZE3aSw5IaUNak30zkyLDIzs+ZmX8xlz7PPryjYVPiuWLskq3RV2ZsK/cqSql01jLVedVPrHzbqNdU0n22VaytsP9op3VXUfbpXta+x/+5Em0mzJ/+dGj/t8AyNmf2zvs9JmHt6vvmCpYtEFrcu+bYsc/m9lSGrTq9xWbtvveWGbZtMNm/ZarJt+w6rnft3u+45uy9s/4ODOYd+Hmk/Jn58xUnrU+fOJJ/9dX7SRe1LR68kXv13fc5Nm1t379TfU75/4mHeY7En+59lvhB5efB1/lv5dxc+NH0y/fzq64Lv4T8Ffp360/rP8f9/AA0ADzT6lvFdAAAAIGNIUk0AAHolAACAgwAA+f8AAIDpAAB1MAAA6mAAADqYAAAXb5JfxUYAAAJrSURBVHja7FnRdYMwDLz0dQF3BDKCOwIrsII7AitkBTpCGIGMACM4I8AI6kdSMDRgCdvt63tRfuIE22dL8p3FgfC39oIngCeAfw5AIw8b4HVXrxz5YuoOHTrUGMRjkeyjqCRLa9ZTRZlsRNn0JfXkt4pUCgCaWuJaTwV33APzKDY4QTntATU6XO8tBY0cetbjEx/xYsDM1tesrE9TtXBFJBdox/OW8s1nM2ocCGUcAK2zdsUK1SkWsnAAxpmeny3sPv4gtMjuYXd8cMzcQq/DZfH7GcX92zu6kCAsxrWYh//342aXM/dkY79TmAtOY/CtAWzGsLOknX8qT08mgIa1DkWGLBFZZxemvVMhALYdMAdhZ4mnxr6bicul46v3iQGfwD1gb+1fFyQdhh/ZEAxgGIWH3y54Qz22sjgAOgGA5QkxAQsA8N25mHEhx4rFEgIBAKVYtN2sDqXjhpdOD1LyZlkoGeUOt2nm9C33IObRcSWE0DrqQcUAoERDCuFCvKlnphIgnsP4mrhnCC3tTG9iy3I3GJU3Y04pLialR+9OBNymuhltZ3cr8/4eAPlGHGjZfWAfgMnL7ap4I9n1VArArAqtds/6SSxIaqc0sSxVsNgvtEAxkXITSUcJyxOc+kCezgWGJUvMX1fJVDoAvAATKeODsFhtGWr3yLhF7NyBgiW2y3QuyCI+tQsA77p1TXcOgFGq6yVcKOcC7QVQpuUCf2laeImTAhhin1pyNhy8TyStloP0rBQ5N8uvEe8Nwp/6Z4cQjQFALRJSmHzhAEDK2YVG+ppCXq5fI14N4Co8+4LY8Pna7gkgun0NAPnuI77/DqsOAAAAAElFTkSuQmCC",
                -160);
        addStateFromResource("Off", "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAQAAAAAYLlVAAAACXBIWXMAAAsTAAALEwEAmpwYAAADGGlDQ1BQaG90b3Nob3AgSUNDIHByb2ZpbGUAAHjaY2BgnuDo4uTKJMDAUFBUUuQe5BgZERmlwH6egY2BmYGBgYGBITG5uMAxIMCHgYGBIS8/L5UBFTAyMHy7xsDIwMDAcFnX0cXJlYE0wJpcUFTCwMBwgIGBwSgltTiZgYHhCwMDQ3p5SUEJAwNjDAMDg0hSdkEJAwNjAQMDg0h2SJAzAwNjCwMDE09JakUJAwMDg3N+QWVRZnpGiYKhpaWlgmNKflKqQnBlcUlqbrGCZ15yflFBflFiSWoKAwMD1A4GBgYGXpf8EgX3xMw8BSMDVQYqg4jIKAUICxE+CDEESC4tKoMHJQODAIMCgwGDA0MAQyJDPcMChqMMbxjFGV0YSxlXMN5jEmMKYprAdIFZmDmSeSHzGxZLlg6WW6x6rK2s99gs2aaxfWMPZ9/NocTRxfGFM5HzApcj1xZuTe4FPFI8U3mFeCfxCfNN45fhXyygI7BD0FXwilCq0A/hXhEVkb2i4aJfxCaJG4lfkaiQlJM8JpUvLS19QqZMVl32llyfvIv8H4WtioVKekpvldeqFKiaqP5UO6jepRGqqaT5QeuA9iSdVF0rPUG9V/pHDBYY1hrFGNuayJsym740u2C+02KJ5QSrOutcmzjbQDtXe2sHY0cdJzVnJRcFV3k3BXdlD3VPXS8Tbxsfd99gvwT//ID6wIlBS4N3hVwMfRnOFCEXaRUVEV0RMzN2T9yDBLZE3aSw5IaUNak30zkyLDIzs+ZmX8xlz7PPryjYVPiuWLskq3RV2ZsK/cqSql01jLVedVPrHzbqNdU0n22VaytsP9op3VXUfbpXta+x/+5Em0mzJ/+dGj/t8AyNmf2zvs9JmHt6vvmCpYtEFrcu+bYsc/m9lSGrTq9xWbtvveWGbZtMNm/ZarJt+w6rnft3u+45uy9s/4ODOYd+Hmk/Jn58xUnrU+fOJJ/9dX7SRe1LR68kXv13fc5Nm1t379TfU75/4mHeY7En+59lvhB5efB1/lv5dxc+NH0y/fzq64Lv4T8Ffp360/rP8f9/AA0ADzT6lvFdAAAAIGNIUk0AAHolAACAgwAA+f8AAIDpAAB1MAAA6mAAADqYAAAXb5JfxUYAAAJrSURBVHja7FnRdYMwDLz0dQF3BDKCOwIrsII7AitkBTpCGIGMACM4I8AI6kdSMDRgCdvt63tRfuIE22dL8p3FgfC39oIngCeAfw5AIw8b4HVXrxz5YuoOHTrUGMRjkeyjqCRLa9ZTRZlsRNn0JfXkt4pUCgCaWuJaTwV33APzKDY4QTntATU6XO8tBY0cetbjEx/xYsDM1tesrE9TtXBFJBdox/OW8s1nM2ocCGUcAK2zdsUK1SkWsnAAxpmeny3sPv4gtMjuYXd8cMzcQq/DZfH7GcX92zu6kCAsxrWYh//342aXM/dkY79TmAtOY/CtAWzGsLOknX8qT08mgIa1DkWGLBFZZxemvVMhALYdMAdhZ4mnxr6bicul46v3iQGfwD1gb+1fFyQdhh/ZEAxgGIWH3y54Qz22sjgAOgGA5QkxAQsA8N25mHEhx4rFEgIBAKVYtN2sDqXjhpdOD1LyZlkoGeUOt2nm9C33IObRcSWE0DrqQcUAoERDCuFCvKlnphIgnsP4mrhnCC3tTG9iy3I3GJU3Y04pLialR+9OBNymuhltZ3cr8/4eAPlGHGjZfWAfgMnL7ap4I9n1VArArAqtds/6SSxIaqc0sSxVsNgvtEAxkXITSUcJyxOc+kCezgWGJUvMX1fJVDoAvAATKeODsFhtGWr3yLhF7NyBgiW2y3QuyCI+tQsA77p1TXcOgFGq6yVcKOcC7QVQpuUCf2laeImTAhhin1pyNhy8TyStloP0rBQ5N8uvEe8Nwp/6Z4cQjQFALRJSmHzhAEDK2YVG+ppCXq5fI14N4Co8+4LY8Pna7gkgun0NAPnuI77/DqsOAAAAAElFTkSuQmCC",
                -8355712);
        // Called after both states are registered, so it sees the full list.
        refresh();
    }

    @Override
    public String getState()
    {
        // Reports "On" only while a camera is held. If the open failed or the device lacks a
        // flash, camera stays null and this reports "Off".
        return camera != null ? "On" : "Off";
    }

    @Override
    public void applyState(String state)
    {
        // Recorded before any hardware work, so it is logged even when the light cannot be turned
        // on.
        AnalyticsTracker.trackFeatureLaunch(state, getContext());

        if (state == "On")
        {
            // On a device without a flash unit nothing is opened, and the state stays "Off".
            if(getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
            {
                // With the camera held by another app, open throws and the light stays off.
                try {
                    camera = Camera.open();
                } catch (RuntimeException e) {
                    return;
                }
                // Parameters are read, changed and written back as a whole, because setFlashMode
                // alters only the local copy until setParameters applies it.
                Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                // The preview starts after torch mode is set and runs until the "Off" branch stops
                // it.
                camera.startPreview();
            }
        }

        // The null check makes "Off" a no-op when no camera is held, for example after a failed
        // open.
        if (state == "Off" && camera != null)
        {
            // The preview is stopped before release, which frees the camera for other apps.
            // Clearing the field afterwards makes getState report "Off" and lets a later "On" open
            // the camera again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

}
