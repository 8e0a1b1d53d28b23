package cardgallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import bys.activities.MainActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mbc.tools.finance.greetingcardsgallery.R;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() throws Exception {
        AppHost.server();
    }

    @Test
    public void launcherShowsHomeScreenWithThemes() throws Exception {
        MainActivity activity = AppHost.launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(" Gallery    v 3.5", toolbar.getTitle().toString());
        NavigationView drawer = activity.findViewById(R.id.navigation_drawer);
        assertEquals("Version 3.5", ((TextView) drawer.getHeaderView(0).findViewById(R.id.txtVersion)).getText().toString());
        GridView grid = activity.findViewById(R.id.gridPlayList);
        assertTrue(AppHost.settle(() -> grid.getAdapter().getCount() == 8));
    }
}
