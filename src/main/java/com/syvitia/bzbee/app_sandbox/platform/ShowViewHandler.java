/*
 * Singleton message handler that, once initialized, listens for message id 20000 from MsgMgr and
 * decodes it as a show-view protobuf event. When that event asks for the contact-us view, it opens
 * the service URL in the main activity's browser; any other view type does nothing.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import android.app.Activity;

import com.syvitia.bzbee.app_sandbox.SandboxActivity;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgMgr;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb;
import com.syvitia.bzbee.app_sandbox.platform.utils.RawDataInputStream;
import com.syvitia.sdk.IGGURLBundle;

import java.io.IOException;

public class ShowViewHandler extends HandlerBase{
    public final static String TAG = "ShowViewHandler";
    /**
     * Eagerly created single instance; the private constructor keeps it the only one.
     */
    private static ShowViewHandler m_instance = new ShowViewHandler();
    private ShowViewHandler() {
    }

    public static ShowViewHandler getInstance() {
        return m_instance;
    }


    @Override
    public boolean initialize(Activity activity){
        super.initialize(activity);
        // Registers the singleton with the method name as a string for message id 20000, so that
        // name must stay in step with processShowView.
        MsgMgr.getInstance().registerMessage(20000, getInstance(), "processShowView");

        return true;
    }

    public void processShowView(int _msgid, RawDataInputStream _inputStream) throws IOException {
        // IGGCRM_NONE stays if parsing fails, so a bad payload falls through to the default case,
        // which does nothing.
        ClientMsgPb.ViewType vType = ClientMsgPb.ViewType.IGGCRM_NONE;
        try {

            ClientMsgPb.MsgLocIggsdkShowViewEvent event = ClientMsgPb.MsgLocIggsdkShowViewEvent.parseFrom(_inputStream.getData());
            // A null event returns before showIGGCRM is called.
            if(event == null) {
                return;
            }
            vType = event.getMViewType();
        } catch (IOException e) {
            e.printStackTrace();
        }
        showIGGCRM(vType);
    }

    public void initCRM(){
    }

    /**
     * Casts the stored activity to SandboxActivity, so initialize must have been given one.
     */
    public void showIGGCRM(ClientMsgPb.ViewType vt){
        switch(vt){
            case IGGCRM_CONTACT_US:
                ((SandboxActivity)m_mainActivity).openBrowser(IGGURLBundle.sharedInstance().serviceURL());
                break;
            default:
                break;
        }
    }


}
