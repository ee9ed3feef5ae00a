/*
 * Exercises standalone script VMs created by PxEmbeddedMgr, and the HotUpdate call. mListener
 * records each VM callback in mCalls, so the order of loads, messages, opens, closes and errors
 * can be checked next to the values the calls return. Other tests check that VMs can no longer be
 * found by id after Destroy or ShutDown, and that HotUpdate returns null while the library is
 * stopped.
 */
package com.pelronix.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScriptVMTest extends PxTestBase {
    private final List<String> mCalls = new ArrayList<>();

    private final PxEbdScriptVMListener mListener = new PxEbdScriptVMListener() {
        public void OnOpen(String pszKey, String pszClass, String pszName, boolean bShow) { mCalls.add("open " + pszKey + " " + pszClass + " " + pszName + " " + bShow); }
        public void OnClose() { mCalls.add("close"); }
        public void OnLoadComplete(String pszUri, boolean bSucceed) { mCalls.add("load " + pszUri + " " + bSucceed); }
        public void OnInternalError(int nErrCode, String pszError) { mCalls.add("error " + nErrCode); }
        public void OnMessage(String pszMessage) { mCalls.add("message " + pszMessage); }
    };

    @Test
    public void vmRunsFilesAndBuffersAndTalksToItsListener() {
        PxEmbdScriptVM vm = PxEmbeddedMgr.CreatePxVM(mListener);
        assertEquals(0, vm.DoFile("asset://vm/vm.js"));
        // A buffer load is reported with an empty URI, hence "load  true" with two spaces.
        assertEquals(0, vm.DoBuffer("var suffix = '!';".getBytes(StandardCharsets.UTF_8)));
        // Script state carries over between loads, so the suffix set by the buffer is appended to
        // the reply. "post" returns null and reaches the listener as a message instead.
        assertEquals("hi!", vm.SendMessage("hi", 100));
        assertNull(vm.SendMessage("post", 100));
        vm.SendMessage("open", 100);
        vm.SendMessage("close", 100);
        // A thrown script error is reported as error code 1.
        vm.SendMessage("throw", 100);
        assertEquals(List.of("load asset://vm/vm.js true", "load  true", "message posted",
            "open key cls name true", "close", "error 1"), mCalls);

        // A missing file returns -1 and its load is reported as failed.
        assertEquals(-1, vm.DoFile("asset://vm/missing.js"));
        assertEquals("load asset://vm/missing.js false", mCalls.get(mCalls.size() - 1));
    }

    @Test
    public void destroyedAndShutDownVMsAreGone() {
        PxEmbdScriptVM vm = PxEmbeddedMgr.CreatePxVM(mListener);
        PxEmbdScriptVM other = PxEmbeddedMgr.CreatePxVM(mListener);
        assertNotNull(PxEmbdScriptVM.GetVMById(vm.VMId()));
        assertEquals(0, vm.Destroy());
        // Destroy unregisters only this VM; ShutDown then removes the remaining one.
        assertNull(PxEmbdScriptVM.GetVMById(vm.VMId()));
        PxEmbeddedMgr.ShutDown();
        assertNull(PxEmbdScriptVM.GetVMById(other.VMId()));
    }

    @Test
    public void hotUpdateGoesThroughTheMetaVM() throws Exception {
        String request = "{\"appletName\":\"demo\",\"presetAssetsPath\":\"PxApplication/demo\",\"entryName\":\"index.js\"}";
        // The reply is JSON: code 0 on success, the applet name, and the entry formed from the
        // asset path and entry name.
        JSONObject reply = new JSONObject(PxEmbeddedMgr.HotUpdate(request, 100));
        assertEquals(0, reply.getInt("code"));
        assertEquals("demo", reply.getString("appletName"));
        assertEquals("PxApplication/demo/index.js", reply.getString("entry"));
        // Malformed input still gets a JSON reply, with a negative code.
        assertTrue(new JSONObject(PxEmbeddedMgr.HotUpdate("not json", 100)).getInt("code") < 0);

        PxEmbeddedMgr.ShutDown();
        // While the library is stopped HotUpdate returns null; it works again after a restart.
        assertNull(PxEmbeddedMgr.HotUpdate(request, 100));
        PxEmbeddedMgr.StartUp(mActivity, 16);
        assertEquals("demo", new JSONObject(PxEmbeddedMgr.HotUpdate(request, 100)).getString("appletName"));
    }
}
