/*
 * Screen that runs one device command and shows its result as HTML. The option item, device ids
 * and a Lua script come from the intent extras. When the cached-command base class reports no
 * cache, the command is sent through SvrRequestParams. When the network call finishes, the
 * response is split, and the script's function named by the option item turns the third part into
 * HTML for the WebView. Lua errors are shown as a toast instead of a page.
 */
package com.ixdevel.tracker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.evraRex.ResponseSplit;
import com.evraRex.SvrRequestParams;
import com.util.TabOptItem;

import java.util.List;

import android.widget.Toast;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.BaseLib;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.OsLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.jse.JseMathLib;

public class AppMoreInfoDealerCmd extends BaseCmdCacheActivity {
    private SvrRequestParams m_httpRequest;
    /**
     * Lua source taken from the "script" extra; it is loaded into a fresh set of globals each time
     * a response arrives.
     */
    private String script;
    private TabOptItem optItem;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_dealer);

        // parserBundle must run before initWidget because the title is taken from optItem; without
        // extras optItem stays null.
        parserBundle();
        initWidget();
        intVal();
    }

    @Override
    protected void sureExit() {
        toExit(Activity.RESULT_OK, true);
    }

    private void intVal() {

        m_httpRequest = new SvrRequestParams(this);
        // The response handler is created here, before any send, and toSendCmd passes it to every
        // request.
        m_httpRspHdlr = new ResponseHandler();
    }

    /**
     * Only the no-cache case sends the command; hasCache, netRetry and netStart do nothing in this
     * screen.
     */
    @Override
    protected void noCache() {
        toSendCmd();
    }

    @Override
    protected void hasCache() {
    }

    @Override
    protected void netRetry() {
    }

    @Override
    protected void netStart() {
    }

    @Override
    protected void netFinish() {
        onHttpFinish();
    }

    private void initWidget() {
        findViewById(R.id.app_items_imageButton_right).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.app_items_textView_title))
                .setText(optItem.getName());
        webView = (WebView) findViewById(R.id.show_info_web);
    }

    private void toSendCmd() {
        loadingDialogShow(optItem.getName() + "...", false);

        // A null alert and an empty alert both give status 0; any other alert text gives 1.
        if ((optItem.getAlert() != null) && !"".equals(optItem.getAlert())) {
            m_ihttpStatus = 1;
        } else {
            m_ihttpStatus = 0;
        }
        // The logged-in user, the device ids from the extras and the item's command are passed
        // together with the fixed "9" argument.
        m_httpRequest.ahcToSendCmd(m_app.m_cfg.login_szUsr,
                m_szDevDid, m_szDevProtocol, optItem.getCmd(), "9", m_httpRspHdlr);
    }

    private void parserBundle() {
        Bundle bundle = getIntent().getExtras();

        if (null != bundle) {
            optItem = bundle.getParcelable(TabOptItem.TAG);
            m_szDevDid = bundle.getString("devDid");
            m_szDevProtocol = bundle.getString("devProtocol");
            script = bundle.getString("script");
        }
    }

    private void onHttpFinish() {
        ResponseSplit rs = new ResponseSplit(m_szResponse);
        List<String> lstRs = rs.split();

        // Any part count other than three leaves the WebView as it was and shows no message.
        if (lstRs.size() == 3) {
            String result = lstRs.get(2);
            Globals globals = createScriptGlobals();

            try {
                // Running the chunk first defines the script's top-level functions in globals. The
                // function named by optItem.getFunction() is then called with the third response
                // part as its single string argument.
                globals.load(script).call();

                LuaValue obj = globals.get(optItem.getFunction()).call(result);

                // The returned Lua value's string form is loaded as UTF-8 HTML with no base URL.
                webView.loadDataWithBaseURL(null, obj.toString(), "text/html",
                        "utf-8", null);
            } catch (LuaError e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static Globals createScriptGlobals() {
        // The globals get the base, package, bit32, table, string, coroutine, math and os
        // libraries, but no io library. The loader and LuaC compiler are installed so that load
        // can compile source text. After that, os.exit, os.execute, require and package are set to
        // nil, so scripts cannot call them.
        Globals globals = new Globals();
        globals.load(new BaseLib());
        globals.load(new PackageLib());
        globals.load(new Bit32Lib());
        globals.load(new TableLib());
        globals.load(new StringLib());
        globals.load(new CoroutineLib());
        globals.load(new JseMathLib());
        globals.load(new OsLib());
        LoadState.install(globals);
        LuaC.install(globals);
        globals.get("os").set("exit", LuaValue.NIL);
        globals.get("os").set("execute", LuaValue.NIL);
        globals.set("require", LuaValue.NIL);
        globals.set("package", LuaValue.NIL);
        return globals;
    }
}
