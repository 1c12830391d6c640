package nl.gardabex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;

import nl.gardabex.fragment.NavigationFragment;
import nl.gardabex.model.Data;
import nl.gardabex.utils.UiText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoadBuildingTest extends AppTest {

    /** J2: picking a building loads its data from the assets and builds the graph. */
    @Test
    public void loadsGraphFromAssets() throws Exception {
        loadBuilding(0);
        Data data = data();
        assertTrue(data.zipParseSuccess);
        assertEquals(15, data.nodes.length);
        assertNull(data.nodes[0]);
        assertEquals(14, data.nonNullNodes.length);
        assertEquals(28, data.connections.length);
        Data.Connection c = data.nodes[10].getConnectionToNodeWithId(12);
        assertEquals(3, c.photos.length);
        assertEquals("10_12_1_1000.jpg", c.photos[0].fileName);
        assertEquals(R.drawable.missing_photo, c.photos[1].resourceId);
        assertEquals("10_12_3_1000.jpg", c.photos[2].fileName);
        assertEquals(Data.ASSETS_RESOURCE, c.photos[0].resourceId);
        assertEquals(Data.RESOURCE_DOES_NOT_EXIST, data.nodes[12].getConnectionToNodeWithId(14).photos[0].resourceId);
        assertEquals("Food and drink", data.categoriesOrderedByRank[0].getName());
        assertEquals("Services", data.categoriesOrderedByRank[1].getName());
        assertEquals("Go straight", UiText.straight());
        assertTrue(content() instanceof NavigationFragment);
    }
}
