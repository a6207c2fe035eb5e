package com.dravetix.position.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravetix.position.AppTestBase;
import com.dravetix.position.R;
import com.dravetix.position.activity.LoginActivity;
import com.dravetix.position.activity.StartActivity;
import com.dravetix.position.util.SharePreferenceUtils;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void consentLoadsConfigAndGoesToLogin() throws Exception {
        StartActivity start = launch(StartActivity.class);
        click(dialog().findViewById(R.id.tvPrimary));
        waitUntil(start::isFinishing);
        assertTrue((Boolean) SharePreferenceUtils.get("is_read_protocol", false));
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
