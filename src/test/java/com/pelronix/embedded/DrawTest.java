/*
 * Loads script pages into views attached to a Robolectric activity, runs the library's timer once
 * and renders each view into a bitmap, so single pixels can be checked against the shapes, text,
 * images and clips the page draws. Other tests check that failed or throwing loads complete with a
 * non-zero code, and that closing a page releases its fonts and images. They also check that the
 * font metrics a page reports match the Java font object. Fonts are supplied in three ways: as the
 * native default, from an asset path, and downloaded from a local HTTP server into the cache
 * directory.
 */
package com.pelronix.embedded;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class DrawTest extends PxTestBase {

    /**
     * Compares hex strings rather than ints, so a failure shows both colours as readable ARGB, for
     * example ffff0000 for red, next to the coordinate.
     */
    private void assertPixel(int color, Bitmap bitmap, int x, int y) {
        assertEquals("pixel " + x + "," + y, Integer.toHexString(color), Integer.toHexString(bitmap.getPixel(x, y)));
    }

    @Test
    public void pageDrawsIntoView() {
        PxView view = AttachView(300, 200);
        // PageLoadUrl returns 0 once the page has loaded. Tick then runs the library timer once,
        // so the drawn frame is in place before Draw renders the view.
        assertEquals(0, view.PageLoadUrl("asset://pages/draw.js"));
        Tick();
        Bitmap b = Draw(view);

        // Each point lies inside one shape of draw.js or just beside it. The white points sit in
        // gaps next to a shape and show that the shape stayed within its bounds.
        assertPixel(Color.WHITE, b, 5, 5);
        assertPixel(Color.RED, b, 25, 25);
        assertPixel(Color.GREEN, b, 65, 25);          // round fill
        assertPixel(Color.WHITE, b, 51, 11);
        assertPixel(Color.BLUE, b, 91, 25);           // simple border
        assertPixel(Color.WHITE, b, 105, 25);
        assertPixel(Color.BLUE, b, 131, 25);          // round border
        assertPixel(Color.WHITE, b, 131, 11);
        assertPixel(Color.RED, b, 171, 25);           // four-coloured border
        assertPixel(Color.GREEN, b, 185, 11);
        assertPixel(Color.BLUE, b, 198, 25);
        assertPixel(Color.BLACK, b, 185, 38);
        assertPixel(Color.BLACK, b, 50, 60);          // line
        // Glyph shapes depend on the font, so no single pixel is checked. The loop scans the 60 by
        // 25 band x 10..69, y 70..94 and passes if any pixel's red channel is below 128, that is,
        // darker than the white background.
        boolean bText = false;
        for (int x = 10; x < 70; x++) {
            for (int y = 70; y < 95; y++) {
                bText |= Color.red(b.getPixel(x, y)) < 128;
            }
        }
        assertTrue("text drawn", bText);
        assertPixel(Color.RED, b, 136, 76);           // image
        assertPixel(Color.RED, b, 169, 70);           // repeated: a tile every 8 pixels
        assertPixel(Color.BLUE, b, 173, 70);
        assertPixel(Color.BLACK, b, 202, 62);         // nine-slice: 4 pixel frame, green inside
        assertPixel(Color.GREEN, b, 210, 70);
        assertPixel(Color.BLACK, b, 257, 117);
        assertPixel(Color.MAGENTA, b, 25, 140);       // inside the clip
        assertPixel(Color.WHITE, b, 50, 140);         // outside it
        assertPixel(Color.CYAN, b, 90, 140);          // after unclip
    }

    @Test
    public void twoViewsDrawInOneTick() {
        // Both pages are loaded before a single Tick, so one timer run has to draw every attached
        // view, not just one of them.
        PxView first = AttachView(50, 50);
        PxView second = AttachView(50, 50);
        first.PageLoadUrl("asset://pages/fill.js");
        second.PageLoadUrl("asset://pages/fill.js");
        Tick();
        assertPixel(Color.GREEN, Draw(first), 25, 25);
        assertPixel(Color.GREEN, Draw(second), 25, 25);
    }

    /**
     * Probes image ids 1 through 49 in the canvas manager, so an image with a higher id would not
     * be counted. The tests only need the count to go from 3 to 0.
     */
    private static int CountImages() {
        int nCount = 0;
        for (int nId = 1; nId < 50; nId++) {
            nCount += PxCanvasMgr.Ptr().GetImageById(nId) != null ? 1 : 0;
        }
        return nCount;
    }

    @Test
    public void failedLoadsAndClose() {
        PxView view = AttachView(300, 200);
        view.PageLoadUrl("asset://pages/missing.js");
        // Last strips the "complete:<url> " prefix, leaving only the completion code. For a
        // missing asset that code is not "0".
        assertNotEquals("0", Last("complete:asset://pages/missing.js "));
        view.PageLoadUrl("asset://pages/throws.js");
        // A script that throws reports internal error 1 and then completes with a non-zero code.
        assertNotNull(Last("error:1 "));
        assertNotEquals("0", Last("complete:asset://pages/throws.js "));

        view.PageLoadUrl("asset://pages/draw.js");
        assertEquals("0", Last("complete:asset://pages/draw.js "));
        Tick();
        // After one tick, draw.js leaves exactly three images registered in the canvas manager.
        assertEquals(3, CountImages());
        // PageClose returns 0 and drops every font and image the page created, so both registries
        // are empty afterwards.
        assertEquals(0, view.PageClose());
        assertTrue(PxCanvasMgr.Ptr().GetAllFont().isEmpty());
        assertEquals(0, CountImages());
        Tick();
        // After close and another tick the view draws nothing, so the pixel is fully transparent 0
        // rather than the page's white background.
        assertPixel(0, Draw(view), 25, 25);
    }

    @Test
    public void updateImageChangesPixels() {
        PxView view = AttachView(40, 40);
        view.PageLoadUrl("asset://pages/update.js");
        Tick();
        // Blue at the centre of the 40 by 40 view shows that the image update made by update.js
        // reaches the drawn frame.
        assertPixel(Color.BLUE, Draw(view), 20, 20);
    }

    // the widths of "iiii" and "WWWW" are equal only in the monospaced test font
    private String[] Measure(PxView view, String msg) {
        // Sends msg to fonts.js and splits the newest reply on spaces. Fields 0 and 1 are the two
        // widths, 2 to 5 are height, ascent, descent and x-height, and field 6 is compared with
        // field 2. The reply must arrive during PageSendMsg, because Last reads it straight away.
        view.PageSendMsg(msg);
        return Last("message:").split(" ");
    }

    @Test
    public void textWithoutFontUsesDefaultFont() {
        PxView view = AttachView(100, 50);
        view.PageLoadUrl("asset://pages/fonts.js");
        // The font is registered and made default only after the page has loaded. The empty
        // message then makes the page measure without naming a font of its own.
        PxEmbeddedMgr.AddNativeFontByPath("myfont", "asset://fonts/test.ttf", true);
        PxEmbeddedMgr.SetDefaultFont("myfont");
        String[] m = Measure(view, "");
        // Equal widths show that the monospaced test font was used instead of the system font.
        assertEquals(Double.parseDouble(m[0]), Double.parseDouble(m[1]), 0.01);

        // get(0) relies on the default font being the first font the canvas manager holds at this
        // point.
        PxCanvasFont font = PxCanvasMgr.Ptr().GetAllFont().get(0);
        assertEquals("myfont", font.GetFontName());
        assertEquals(font.TextWidth("iiii"), Double.parseDouble(m[0]), 0.01);
        assertEquals(font.GetFontHeight(), Integer.parseInt(m[2]));
        assertEquals(font.GetFontAscent(), Integer.parseInt(m[3]));
        assertEquals(font.GetFontDescent(), Integer.parseInt(m[4]));
        assertEquals(font.GetFontXHeight(), Integer.parseInt(m[5]));
        assertEquals(m[2], m[6]);                      // 15pt is 20 pixels
    }

    @Test
    public void regFontFromAssets() {
        PxView view = AttachView(100, 50);
        view.PageLoadUrl("asset://pages/fonts.js");
        // "fam <path>" makes the page register a family from that asset and measure with it.
        String[] m = Measure(view, "fam asset://fonts/test.ttf");
        assertTrue(PxCanvasMgr.IsFontLoaded("asset://fonts/test.ttf"));
        assertEquals(Double.parseDouble(m[0]), Double.parseDouble(m[1]), 0.01);
    }

    @Test
    public void regFontFromHttp() throws Exception {
        byte[] fontData;
        try (InputStream in = mActivity.getAssets().open("fonts/test.ttf")) {
            fontData = in.readAllBytes();
        }
        // Port 0 lets the system pick a free port, which the request URL reads back through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/net.ttf", exchange -> {
            exchange.sendResponseHeaders(200, fontData.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(fontData);
            }
        });
        server.start();
        try {
            PxView view = AttachView(100, 50);
            view.PageLoadUrl("asset://pages/fonts.js");
            String[] m = Measure(view, "netfam");      // the family's font, in the system font
            // Different widths show that the family is not yet backed by the monospaced test font.
            assertNotEquals(m[0], m[1]);
            // The download runs asynchronously, so this reply is ignored and the loop below waits
            // for the font to change.
            Measure(view, "netfam http://127.0.0.1:" + server.getAddress().getPort() + "/net.ttf");
            File file = new File(PxEmbeddedMgr.GetCachePath() + "/font/net.ttf");
            PxCanvasFont font = PxCanvasMgr.Ptr().GetAllFont().get(0);
            // Polls up to 200 times at 20 ms, about 4 seconds, draining the main looper each time
            // so download callbacks run. It stops early once the font is monospaced.
            for (int i = 0; i < 200 && font.TextWidth("iiii") != font.TextWidth("WWWW"); i++) {
                Thread.sleep(20);
                shadowOf(getMainLooper()).idle();
            }
            // The cached file must be exactly as long as the served font data.
            assertEquals(fontData.length, file.length());
            assertEquals("netfam", font.GetFontName());
            assertEquals(font.TextWidth("iiii"), font.TextWidth("WWWW"), 0.01);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
