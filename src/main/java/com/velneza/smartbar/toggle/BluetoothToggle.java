/*
 * Exposes the Bluetooth radio as a two-state image button that reads its state from the default
 * adapter and switches the radio when a state is applied. The constructor registers an image and
 * colour for each state with the CyclingImageButton base, then calls refresh. getState reports the
 * current radio state. applyState records the requested state with AnalyticsTracker, then calls
 * enable or disable. On a device with no Bluetooth adapter only "Off" is registered, getState
 * always answers "Off", and applyState leaves the radio untouched.
 */
package com.velneza.smartbar.toggle;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Color;

import com.velneza.smartbar.AnalyticsTracker;

public class BluetoothToggle extends CyclingImageButton
{

    /**
     * Fetched once at construction. It is null when the device has no Bluetooth support, and every
     * use below checks for that.
     */
    private BluetoothAdapter adapter;

    public BluetoothToggle(Context context)
    {
        super(context);

        adapter = BluetoothAdapter.getDefaultAdapter();

        // Without an adapter the "On" state is never added, so "Off" is the button's only state.
        if (adapter != null)
        {
            // The state name must match the strings getState returns and applyState tests.
            addStateFromResource("On", "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyRpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMC1jMDYxIDY0LjE0MDk0OSwgMjAxMC8xMi8wNy0xMDo1NzowMSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNS4xIE1hY2ludG9zaCIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDpDNzU5RDdENDVCMEYxMUUxOTQxOUU0QkNBRjUxNzRCMSIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDpDNzU5RDdENTVCMEYxMUUxOTQxOUU0QkNBRjUxNzRCMSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOkM3NTlEN0QyNUIwRjExRTE5NDE5RTRCQ0FGNTE3NEIxIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOkM3NTlEN0QzNUIwRjExRTE5NDE5RTRCQ0FGNTE3NEIxIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+SKEVZwAAA85JREFUeNrsmkloU0EYx19i1DaJC6KIBxGPlSJaTyJIwd2DQhEVBasH8SDuohL3paK4BVHEi4pSRVAv4oKoVUR6cqFg9aKlCqIoEqVN1+T5/8g/MARC0iyvk7wZ+NEsfZM3//nmW+aNx7Zty83NYwQwAhgBjABGACOAEcDp5ge14KFbBQiCJ+AiaHSjAJXgOYU4Bm67UQCxgFGgH1wAV9woQAB4wVBwFYQpiKsEiCsiXAen3CiARRGGO20JugjgoQC205agiwAx0AdG8LVjluDVIBmTe+hlJPjOwfeAerDNiR/XoYnZNzMniIAhtIi1YCfwlbsAyfT4NTgAOiiKWMIacJjLpiQE8JBc2zOwF/yjJYgPWAYa6DO0F2AuOAkm5NHHC1pChPcoFrEAHC20JRRybYnzqqG5jqcA28GvPCxBBnuE77vBUhAFt8AH3SxgCqjj4GXmZjCMTc6xv3EsmT3MDyrAF9AEfuhoAe9AO/ucD7poEVLy7gAfB9BXFWe+mjMulvAZ7AGtOvuAP2AfeEyvLiJMAmfB1Cz7mE3Rqjh4P8XdWOjBF8sJdoIQuKGEsolMdOakuSZOM1/JZTOW1wWYMW4C30otFZalsBWsY6aX9OYhxvsmDtCmg3sPZiohdBi4C07QEkq2FthAvERm9jJYzQ2RuDLgfqUwklrgvPJ9SRdDKzjzFosdW6kCU61GPj9jObRX6GQ1WMe83q+IkOqPxGkeBE+drMScaveYGHVmSJWjDt6TVsWQmP5IprvVTv2oTkvAQxEqmVBtZvJTFgJkcoI2X/u4DxBk8rMlj1pCmyUgIXC3MkgR4BJzAi8/62bYizAcip+YxhzAX6oWkG0iZPH75Uybw/zfGL9/BPZTlJKxACmNd1mJfb0epsR/WeO/5PvUJoN9xbrB4maIDHoRl0LRZqnQLcBKbjHjuojxlcugJYvrG7lcQvwbZdbYwcxQawsYYyU2NhcqZWw743/LAPq5aSWeFVbQR/RyKa3S2QKm8waX0JnJ4N+yPG7Lob8wneN6+gMfl1UXl8pv3SygldneTzAavKETbMuxPwmTn5RwmXSKNdx10s4CxNk1M5efB87lGcNl7+AQnWGMy+E+OE4r0DYMqslNuqY+GrOUNZ7cNqu1EtvgQWXmHxQjHBYjDNoZBp/NzDewLkiu/TtW4llBwXOBoj1yyqFJ1JjFEBpkSlz0h6S6CNDH7bB6OtBk8nQNnC6XajCdDxjUx+PmgIQ5ImMOSZljcoMpgKsPSrr6qKzrD0u7/ri8Ns0IYAQwAhgBjABGABe3/wIMAGPEgPyXzLaqAAAAAElFTkSuQmCC",
                    Color.WHITE);
        }
        // "Off" is added whatever the adapter, so the state list is never empty. Its colour is
        // given as a raw int rather than a Color constant.
        addStateFromResource("Off", "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyRpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMC1jMDYxIDY0LjE0MDk0OSwgMjAxMC8xMi8wNy0xMDo1NzowMSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNS4xIE1hY2ludG9zaCIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDpDNzU5RDdENDVCMEYxMUUxOTQxOUU0QkNBRjUxNzRCMSIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDpDNzU5RDdENTVCMEYxMUUxOTQxOUU0QkNBRjUxNzRCMSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOkM3NTlEN0QyNUIwRjExRTE5NDE5RTRCQ0FGNTE3NEIxIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOkM3NTlEN0QzNUIwRjExRTE5NDE5RTRCQ0FGNTE3NEIxIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+SKEVZwAAA85JREFUeNrsmkloU0EYx19i1DaJC6KIBxGPlSJaTyJIwd2DQhEVBasH8SDuohL3paK4BVHEi4pSRVAv4oKoVUR6cqFg9aKlCqIoEqVN1+T5/8g/MARC0iyvk7wZ+NEsfZM3//nmW+aNx7Zty83NYwQwAhgBjABGACOAEcDp5ge14KFbBQiCJ+AiaHSjAJXgOYU4Bm67UQCxgFGgH1wAV9woQAB4wVBwFYQpiKsEiCsiXAen3CiARRGGO20JugjgoQC205agiwAx0AdG8LVjluDVIBmTe+hlJPjOwfeAerDNiR/XoYnZNzMniIAhtIi1YCfwlbsAyfT4NTgAOiiKWMIacJjLpiQE8JBc2zOwF/yjJYgPWAYa6DO0F2AuOAkm5NHHC1pChPcoFrEAHC20JRRybYnzqqG5jqcA28GvPCxBBnuE77vBUhAFt8AH3SxgCqjj4GXmZjCMTc6xv3EsmT3MDyrAF9AEfuhoAe9AO/ucD7poEVLy7gAfB9BXFWe+mjMulvAZ7AGtOvuAP2AfeEyvLiJMAmfB1Cz7mE3Rqjh4P8XdWOjBF8sJdoIQuKGEsolMdOakuSZOM1/JZTOW1wWYMW4C30otFZalsBWsY6aX9OYhxvsmDtCmg3sPZiohdBi4C07QEkq2FthAvERm9jJYzQ2RuDLgfqUwklrgvPJ9SRdDKzjzFosdW6kCU61GPj9jObRX6GQ1WMe83q+IkOqPxGkeBE+drMScaveYGHVmSJWjDt6TVsWQmP5IprvVTv2oTkvAQxEqmVBtZvJTFgJkcoI2X/u4DxBk8rMlj1pCmyUgIXC3MkgR4BJzAi8/62bYizAcip+YxhzAX6oWkG0iZPH75Uybw/zfGL9/BPZTlJKxACmNd1mJfb0epsR/WeO/5PvUJoN9xbrB4maIDHoRl0LRZqnQLcBKbjHjuojxlcugJYvrG7lcQvwbZdbYwcxQawsYYyU2NhcqZWw743/LAPq5aSWeFVbQR/RyKa3S2QKm8waX0JnJ4N+yPG7Lob8wneN6+gMfl1UXl8pv3SygldneTzAavKETbMuxPwmTn5RwmXSKNdx10s4CxNk1M5efB87lGcNl7+AQnWGMy+E+OE4r0DYMqslNuqY+GrOUNZ7cNqu1EtvgQWXmHxQjHBYjDNoZBp/NzDewLkiu/TtW4llBwXOBoj1yyqFJ1JjFEBpkSlz0h6S6CNDH7bB6OtBk8nQNnC6XajCdDxjUx+PmgIQ5ImMOSZljcoMpgKsPSrr6qKzrD0u7/ri8Ns0IYAQwAhgBjABGABe3/wIMAGPEgPyXzLaqAAAAAElFTkSuQmCC",
                -8355712);
        // Runs only after every state is registered, so it works against the full state list.
        refresh();
    }

    @Override
    public String getState()
    {
        // Reads the live radio state on each call rather than caching it, and a missing adapter
        // counts as "Off". Because enable and disable only start the switch, this can report the
        // old state for a moment after applyState.
        return (adapter != null && adapter.isEnabled()) ? "On" : "Off";
    }

    @Override
    public void applyState(String state)
    {
        // Recorded before the adapter check, so it is logged even on a device with no adapter.
        AnalyticsTracker.trackLinkTap(state, getContext());

        if (adapter != null)
        {
            if (state == "On")
            {
                // Starts turning the radio on and returns without waiting for it to finish.
                adapter.enable();
            }
            else
            {
                // Any state other than "On" turns the radio off.
                adapter.disable();
            }
        }

    }

}
