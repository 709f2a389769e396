/*
 * Handles native-side requests for chat translation, contact-based friend registration, friend
 * suggestions, agreement signing and opening an email composer, each reached through a message id
 * registered in initialize. Every process method parses a protobuf request from the raw stream,
 * sends a failure reply through MsgToCppHandler if parsing fails, and otherwise starts an SDK call
 * whose listener sends the reply. Requests must come after initialize, because several paths use
 * m_mainActivity from HandlerBase. The social-circle and agreement objects are created lazily when
 * null, so clearIGGSDKObject does not break later requests. Agreement requests share state:
 * requestAgreementStatus stores the file that requestAgreement later signs, so a status request
 * must come first.
 */
package com.syvitia.bzbee.app_sandbox.platform;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;

import com.syvitia.android.craftlegend.R;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgMgr;
import com.syvitia.bzbee.app_sandbox.platform.network.MsgPB.ClientMsgPb;
import com.syvitia.bzbee.app_sandbox.platform.utils.RawDataInputStream;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.socialcircle.IGGAcceptedNetworkUser;
import com.syvitia.sdk.account.socialcircle.IGGSocialCircle;
import com.syvitia.sdk.account.socialcircle.IGGSocialCircleListener;
import com.syvitia.sdk.account.socialcircle.IGGSocialCircleSuggestion;
import com.syvitia.sdk.agreementsigning.IGGAgreementSigning;
import com.syvitia.sdk.agreementsigning.IGGAssignedAgreementsRequestListener;
import com.syvitia.sdk.agreementsigning.IGGSigningListener;
import com.syvitia.sdk.agreementsigning.IGGStatusRequestListener;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreement;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.incident.IGGIncident;
import com.syvitia.sdk.incident.IGGIncidentCollector;
import com.syvitia.sdk.translate.IGGTranslation;
import com.syvitia.sdk.translate.IGGTranslationSet;
import com.syvitia.sdk.translate.IGGTranslationSource;
import com.syvitia.sdk.translate.IGGTranslator;
import com.syvitia.sdk.translate.IGGTranslatorListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherFuncHandler extends HandlerBase
{
	/**
	 * Created eagerly when the class loads; the private constructor makes this the only instance,
	 * and it is reached through getInstance.
	 */
	private static OtherFuncHandler m_instance = new OtherFuncHandler();
	private static String TAG = "OtherFuncHandler";

    /**
     * Tags the READ_CONTACTS permission request so onRequestPermissionsResult can tell its reply
     * apart from other requests.
     */
    private final static int READ_CONTACTS_REQUEST_CODE = 10001;

    private IGGSocialCircle m_socialCircle;

	private IGGAgreementSigning m_agreementSigning;
	/**
	 * Set by each requestAgreementStatus response and read by requestAgreement, so signing uses
	 * the file from the most recent status reply, or null if none has arrived.
	 */
	private IGGAgreementSigningFile m_agreementSigningFile;
	private List<IGGAgreement> m_agreements;

	private OtherFuncHandler()
    {
    }

	public static OtherFuncHandler getInstance()
	{
		return m_instance;
	}
    @Override
    public boolean initialize(Activity mainActivity)
    {
        super.initialize(mainActivity);

		// Handlers are passed by name as strings, so renaming a process method also means changing
		// its string here, or that message id loses its handler.
		MsgMgr.getInstance().registerMessage(20006, this, "processTranslate");
        MsgMgr.getInstance().registerMessage(20058, this, "processRegisterFriends");
        MsgMgr.getInstance().registerMessage(20060, this, "processSuggestFriends");
		MsgMgr.getInstance().registerMessage(20066, this, "processAgreementStatus");
		MsgMgr.getInstance().registerMessage(20070, this, "processAgreement");
		MsgMgr.getInstance().registerMessage(20068, this, "processAgreementList");
		MsgMgr.getInstance().registerMessage(20085, this, "processOpenEmail");
        return true;
    }


	/**
	 * Replaces the social-circle and agreement objects with fresh ones and gives m_agreements a
	 * new empty list, so state from an earlier session is not carried over.
	 */
	public void initIGGSDKObject()
	{
		if (null != m_socialCircle)
		{
			m_socialCircle = null;
		}
		m_socialCircle = new IGGSocialCircle();

		if (null != m_agreementSigning)
		{
			m_agreementSigning = null;
		}
		m_agreementSigning = new IGGAgreementSigning();

		if (null != m_agreements)
        {
            if (m_agreements.size() > 0)
            {
                m_agreements.clear();
            }
            m_agreements = null;
        }
        m_agreements = new ArrayList<>();
	}

	/**
	 * After this, the request methods re-create the SDK objects on their next use, but
	 * m_agreements stays null until initIGGSDKObject runs again.
	 */
	public void clearIGGSDKObject()
    {
        m_socialCircle = null;
        m_agreementSigning = null;

        if (null != m_agreements)
        {
            if (m_agreements.size() > 0)
            {
                m_agreements.clear();
            }
            m_agreements = null;
        }
    }

	/**
	 * The id is not used by the SDK. It is only captured by the listener and echoed in every reply
	 * so the native side can match the result to its request.
	 */
	private void startTranslate(String targetLanguage, String content, final int id)
	{
		// The third argument is null. Only the target language comes from the request.
		IGGTranslator translator = new IGGTranslator(IGGSDKConstant.IGGIDC.SND, IGGSDK.sharedInstance().getGameId(), null, targetLanguage);
		translator.translateText(new IGGTranslationSource(content), new IGGTranslatorListener() {

			@Override
			public void onTranslated(IGGTranslationSet translationSet)
			{
				// Only a NORMAL result counts as success, and only the first translation (index 0)
				// is sent, together with the source language the SDK detected. Any other type is
				// reported the same way as a failure.
				if (translationSet.getType() == IGGSDKConstant.IGGTranslationType.NORMAL)
				{
					IGGTranslation result = translationSet.getByIndex(0);
					MsgToCppHandler.getInstance().sendTranslateResult(ClientMsgPb.MsgChatTranRes.ChatTranRes.Sccu, result.getText(), id, result.getSourceLanguage());
				}
				else
				{
					MsgToCppHandler.getInstance().sendTranslateResult(ClientMsgPb.MsgChatTranRes.ChatTranRes.FAILED, "", id, "");
				}
			}

			@Override
			public void onFailed(IGGException exception, List<IGGTranslationSource> unfinishedResources) {

				MsgToCppHandler.getInstance().sendTranslateResult(ClientMsgPb.MsgChatTranRes.ChatTranRes.FAILED, "", id, "");
			}

		});
	}
	/**
	 * The dataStream bytes must parse as a MsgChatTranReq. If they do not, the reply uses id -1
	 * because the request id is unknown.
	 */
	public void processTranslate(int id, RawDataInputStream dataStream)
	{
		try
		{
			ClientMsgPb.MsgChatTranReq Req = ClientMsgPb.MsgChatTranReq.parseFrom(dataStream.getData());
			if (Req == null)
			{
				MsgToCppHandler.getInstance().sendTranslateResult(ClientMsgPb.MsgChatTranRes.ChatTranRes.FAILED, "", -1, "");
				return;
			}

			startTranslate(Req.getTargetLan(), Req.getText(), Req.getId());
		}
		catch (IOException e)
		{
			MsgToCppHandler.getInstance().sendTranslateResult(ClientMsgPb.MsgChatTranRes.ChatTranRes.FAILED, "", -1, "");
			e.printStackTrace();
		}
	}


    //permission result
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Only the contacts request code is handled. Any other code is ignored without a reply.
        switch (requestCode)
        {
            case READ_CONTACTS_REQUEST_CODE:
            {
                // The permission is checked again instead of reading grantResults. When granted,
                // registerFriendsWithPhoneNumber passes its own check and goes on to register.
                // Below Android M nothing is sent, which matches that path never asking for the
                // permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (m_mainActivity.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                    {
                        registerFriendsWithPhoneNumber();
                    }
                    else
                    {
                        Log.d(TAG, "Request permission.READ_CONTACTS failed.");
                        MsgToCppHandler.getInstance().sendFriendsRegisterResult(false);
                    }
                }
                break;
            }
        }
    }

	private void registerFriendsWithPhoneNumber()
	{
		// Reading the contacts needs READ_CONTACTS. Without it the permission is asked, and
		// onRequestPermissionsResult comes back here once it is granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& m_mainActivity.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
		{
			// Returns without replying to the native side. The reply for this request comes later
			// through onRequestPermissionsResult.
			m_mainActivity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_REQUEST_CODE);
			return;
		}

		if (null == m_socialCircle)
		{
			m_socialCircle = new IGGSocialCircle();
		}

		// The contacts are read on the calling thread before the SDK call begins, so a large
		// address book delays this method.
		m_socialCircle.registerAcceptedNetworkUsers(acquireIGGAcceptedNetworkUsersWithPhoneNumber(), new IGGSocialCircleListener() {
			// Empty because this listener only serves registration. Finding results arrive through
			// suggestFriends' own listener.
			@Override
			public void onFindingFinished(IGGException exception, List<IGGSocialCircleSuggestion> socialCircleSuggestionList) {

			}
			@Override
			public void onRegisteringFinished(IGGException exception) {
				if (exception.isOccurred()) {
					Log.d(TAG, "registerAcceptedNetworkUsers error, errorCode = " + exception.getUnderlyingException().getCode());
				}
				// The native side gets true only when no exception occurred. The error code is
				// only logged.
				MsgToCppHandler.getInstance().sendFriendsRegisterResult(exception.isNone());
			}
		});
	}

    /*
     * registerFriendsWithPhoneNumber for Contacts need to ask permission ( Permission.READ_CONTACT )
     * some devices need to enable the Contacts access permission
    */
    private ArrayList<IGGAcceptedNetworkUser> acquireIGGAcceptedNetworkUsersWithPhoneNumber()
    {
        // Builds one entry per phone number, not per contact. A contact with two numbers gives two
        // entries with the same name, and a contact with no number gives none.
        ArrayList<IGGAcceptedNetworkUser> iggAcceptedNetworkUserArrayList = new ArrayList<>();

        ContentResolver cr = m_mainActivity.getContentResolver();
        // All contacts are queried with no projection or filter. The result is empty, not an
        // error, when the address book has no entries.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        String contactName = "";
        String phoneNumber = "";
        String contactId;
        Cursor cursorPhone;

        while (cur.moveToNext())
        {
            contactName = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

            // For each contact, a second query reads its rows from the phone table by contact id.
            // Each per-contact cursor is closed before the next contact is read.
            cursorPhone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                    null, null);

            while (cursorPhone.moveToNext())
            {
                phoneNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                Log.i(TAG, "contactName:" + contactName + ",phoneNumber:" + phoneNumber);

                iggAcceptedNetworkUserArrayList.add(IGGAcceptedNetworkUser.mobileContactUser(contactName, phoneNumber));
            }
            cursorPhone.close();
        }
        cur.close();

        return iggAcceptedNetworkUserArrayList;
    }


    /**
     * The reply is a list of int ids built from the SDK's suggestions. On error, false and a null
     * list are sent.
     */
    private void suggestFriends()
    {
        if (null == m_socialCircle)
        {
            m_socialCircle = new IGGSocialCircle();
        }

        m_socialCircle.findPeoplePlayerMayKnow(new IGGSocialCircleListener() {
            @Override
            public void onFindingFinished(IGGException exception, List<IGGSocialCircleSuggestion> socialCircleSuggestionList) {
                if (exception.isOccurred()) {
                    Log.d(TAG, "findPeoplePlayerMayKnow error, errorCode = " + exception.getUnderlyingException().getCode());
					MsgToCppHandler.getInstance().sendSuggestList(false, null);
                }
                else {
                    final ArrayList<Integer> suggestList = new ArrayList<>();
                    // A null or empty suggestion list still counts as success, so the native side
                    // receives true with an empty list.
                    if (socialCircleSuggestionList != null && socialCircleSuggestionList.size() > 0) {
                        for (IGGSocialCircleSuggestion socialCircleSuggestion : socialCircleSuggestionList) {
                            // Each id arrives as a string and is parsed as a decimal int. An id
                            // that is not numeric, or is too large for an int, throws
                            // NumberFormatException inside the callback.
                            int iggid = Integer.valueOf(socialCircleSuggestion.getIggId());

                            suggestList.add(iggid);
                        }
                    }
					MsgToCppHandler.getInstance().sendSuggestList(true, suggestList);
                }
            }
            @Override
            public void onRegisteringFinished(IGGException exception) {

            }
        });
    }
	/**
	 * No field of the request is read. Parsing only decides between failing at once and starting
	 * the lookup.
	 */
	public void processSuggestFriends(int id, RawDataInputStream dataStream)
	{
		try
		{
			ClientMsgPb.MsgLocSuggestFriendsReq Req = ClientMsgPb.MsgLocSuggestFriendsReq.parseFrom(dataStream.getData());
			if (Req == null)
			{
				MsgToCppHandler.getInstance().sendSuggestList(false, null);
				return;
			}
		}
		catch (IOException e)
		{
			MsgToCppHandler.getInstance().sendSuggestList(false, null);
			e.printStackTrace();
			return;
		}

		suggestFriends();
	}

    /**
     * As with suggestions, the request content is not used. A request that parses starts contact
     * registration, which may first ask for the contacts permission.
     */
    public void processRegisterFriends(int id, RawDataInputStream dataStream)
    {
        try
        {
            ClientMsgPb.MsgLocRegisterFriendsReq Req = ClientMsgPb.MsgLocRegisterFriendsReq.parseFrom(dataStream.getData());
            if (Req == null)
            {
				MsgToCppHandler.getInstance().sendFriendsRegisterResult(false);
				return;
            }
        }
        catch (IOException e)
        {
			MsgToCppHandler.getInstance().sendFriendsRegisterResult(false);
			e.printStackTrace();
            return;
        }

        registerFriendsWithPhoneNumber();
    }

	private void requestAgreementStatus()
	{
		if (null == m_agreementSigning)
		{
			m_agreementSigning = new IGGAgreementSigning();
		}

		m_agreementSigning.requestStatus(new IGGStatusRequestListener()
		{
			@Override
			public void onResponse(IGGException exception, IGGAgreementSigningStatus signingStatus)
            {
                if (signingStatus != null)
                {
                    // The list passed here is fixed. A non-null result is kept in the field, so a
                    // later processAgreement signs this file.
                    m_agreementSigningFile = signingStatus.prepareFileToBeSigned(Arrays.asList(new Integer[]{2, 1, 3}));

                    if (m_agreementSigningFile != null)
                    {
                        String title = m_agreementSigningFile.getLocalizedTitle();
                        String caption = m_agreementSigningFile.getLocalizedCaption();
                        String acceptName = m_agreementSigningFile.getLocalizedAction();
                        int statusType = signingStatus.getIGGAgreementSigningStatusValue();
                        // swap the SDK's status values 1 and 2 for the native side
                        if (1 == statusType)
                        {
                            // Example: an SDK status of 1 reaches the native side as 2, and 2 as
                            // 1. Value 3 and any other value pass through unchanged.
                            statusType = 2;
                        }
                        else if (2 == statusType)
                        {
                            statusType = 1;
                        }
                        else if (3 == statusType)
                        {
                            statusType = 3;
                        }

						MsgToCppHandler.getInstance().sendAgreementStatusResult(statusType, title, caption, acceptName, m_agreementSigningFile.getAgreements());
                    }
                    else
                    {
                        // When no file is ready, the reply carries empty texts and a null
                        // agreement list, with code 3 if an exception occurred and code 2 if not.
                        if (exception.isOccurred())
                        {
							MsgToCppHandler.getInstance().sendAgreementStatusResult(3, "", "", "", null);//error
                        }
                        else
                        {
							MsgToCppHandler.getInstance().sendAgreementStatusResult(2, "", "", "", null);//null
                        }
                    }
                }
                else
                {
                    // The same fallback codes apply when the SDK returns no status at all.
                    if (exception.isOccurred())
                    {
						MsgToCppHandler.getInstance().sendAgreementStatusResult(3, "", "", "", null);//error
                    }
                    else
                    {
						MsgToCppHandler.getInstance().sendAgreementStatusResult(2, "", "", "", null);//null
                    }
                }
            }
		});
	}

	/**
	 * Signs whatever m_agreementSigningFile holds from the last status response. Neither branch
	 * below sends anything to the native side.
	 */
	private void requestAgreement()
	{
		if (null == m_agreementSigning)
		{
			m_agreementSigning = new IGGAgreementSigning();
		}

        m_agreementSigning.sign(m_agreementSigningFile, new IGGSigningListener() {
            @Override
            public void onSigned(IGGException exception) {
                if (exception.isNone())
                {
                    // The current user has agreed to this agreement
                }
                else
                {
                    // Failed to update the agreement status for the current user
                }
            }
        });
	}

    /**
     * An SDK error, a missing result, a null list and an empty list are all sent to the native
     * side as the same null list. Only a non-empty list is passed through.
     */
    private void requestAgreementList()
    {
        if (null == m_agreementSigning)
        {
            m_agreementSigning = new IGGAgreementSigning();
        }

        m_agreementSigning.requestAssignedAgreements(new IGGAssignedAgreementsRequestListener()
        {
            @Override
            public void onResponse(IGGException exception, IGGAssignedAgreements assignedAgreements) {
                if (exception.isOccurred())
				{
					MsgToCppHandler.getInstance().sendAgreementList(null);//null
				}
                else
                {
					if (null != assignedAgreements
							&& null != assignedAgreements.getAgreements()
							&& assignedAgreements.getAgreements().size() > 0)
					{
						MsgToCppHandler.getInstance().sendAgreementList(assignedAgreements.getAgreements());
					}else
					{
						MsgToCppHandler.getInstance().sendAgreementList(null);//null
					}
                }
            }
        });
    }
	/**
	 * The parse-failure reply uses code 3, the same code the status listener sends when the SDK
	 * reports an exception.
	 */
	public void processAgreementStatus(int id, RawDataInputStream dataStream)
	{
		try
		{
			ClientMsgPb.MsgAgreementStatusReq Req = ClientMsgPb.MsgAgreementStatusReq.parseFrom(dataStream.getData());
			if (Req == null)
			{
				MsgToCppHandler.getInstance().sendAgreementStatusResult(3, "", "", "", null);//error
				return;
			}
		}
		catch (IOException e)
		{
			MsgToCppHandler.getInstance().sendAgreementStatusResult(3, "", "", "", null);//error
			e.printStackTrace();
			return;
		}

		requestAgreementStatus();
	}
	/**
	 * A null parse result stops here, but an IOException is only printed and signing still goes
	 * ahead. No failure reply is sent in either case.
	 */
	public void processAgreement(int id, RawDataInputStream dataStream)
	{
		try
		{
			ClientMsgPb.MsgAgreement Req = ClientMsgPb.MsgAgreement.parseFrom(dataStream.getData());
			if (Req == null)
			{
				return;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		requestAgreement();
	}
	/**
	 * Parse failures get the same null list that requestAgreementList sends for an error or an
	 * empty result.
	 */
	public void processAgreementList(int id, RawDataInputStream dataStream)
	{
		try
		{
			ClientMsgPb.MsgAgreementListReq Req = ClientMsgPb.MsgAgreementListReq.parseFrom(dataStream.getData());
			if (Req == null)
			{
				MsgToCppHandler.getInstance().sendAgreementList(null);
				return;
			}
		}
		catch (IOException e)
		{
			MsgToCppHandler.getInstance().sendAgreementList(null);
			e.printStackTrace();
			return;
		}
		requestAgreementList();
	}

	/**
	 * Fills an incident report from the SDK's game id, guest device id, device model and current
	 * session id. The caller's texts go into fixed fields: content is the summary, messageType the
	 * VCS version, and the other four go into the extra-field map.
	 */
	private void collectCoreDump(String filePath, String versionName, String content, String messageType, String vcs, String stackTrace, String cppStackTrace, String versionTrace)
	{
		IGGIncident incident = new IGGIncident();
		incident.setGid(IGGSDK.sharedInstance().getGameId());
		incident.setDeviceId(IGGSDK.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
		incident.setDeviceMode(Build.MODEL);
		incident.setIggId(IGGSession.currentSession.getIGGId());
		// The platform value is fixed at 3 and does not depend on the device.
		incident.setDevicePlatform(3);
		incident.setGameVersion(versionName);
		incident.setSummary(content);
		incident.setVcsVersion(messageType);
		// setExtraFields1 replaces the fields set before, so the four texts go in one map.
		Map<String, String> tmpMap = new HashMap<>();
		tmpMap.put("extraFields1", vcs);
		tmpMap.put("extraFields2", stackTrace);
		tmpMap.put("extraFields3", cppStackTrace);
		tmpMap.put("extraFields4", versionTrace);
		incident.setExtraFields1(tmpMap);
		// The file at filePath is attached as the incident's upload. Its existence is not checked
		// here.
		incident.setPostFile(new File(filePath));

		IGGIncidentCollector incidentCollector = new IGGIncidentCollector();
		// The save result is only logged and is never reported to the native side.
		incidentCollector.saveIncident(incident, new IGGIncidentCollector.IncidentListener() {
			@Override
			public void onFinished(IGGException exception, boolean success, String code, String errorDescription)
			{
				Log.i(TAG, "saveIncident result-success:" + success +
						",code:" + code + ",description:" + errorDescription);
			}
		});
	}

	/**
	 * ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links. The
	 * address is joined into the URI as given, without encoding.
	 */
	private void opemAppEmail(String emailAddress, String subject, String content)
	{
		Uri uri = Uri.parse("mailto:" + emailAddress);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra(Intent.EXTRA_SUBJECT, subject);
		it.putExtra(Intent.EXTRA_TEXT, content);
		// The chooser's title is the select_email string resource, so it follows the device
		// language.
		m_mainActivity.startActivity(Intent.createChooser(it,
				m_mainActivity.getResources().getString(R.string.select_email)));
	}
	/**
	 * A failure reply is sent only when parsing fails. When the chooser opens, no result is sent
	 * from here.
	 */
	public void processOpenEmail(int id, RawDataInputStream dataStream)
	{
		ClientMsgPb.MsgLocOpenEmailRequest Req;
		try
		{
			Req = ClientMsgPb.MsgLocOpenEmailRequest.parseFrom(dataStream.getData());
			if (Req == null)
			{
				MsgToCppHandler.getInstance().sendOpenEmailResult(ClientMsgPb.MsgLocOpenEmailResponse.RESULT_OPEN_EMAIL.EMAIL_OPEN_FAILED);
				return;
			}
		}
		catch (IOException e)
		{
			MsgToCppHandler.getInstance().sendOpenEmailResult(ClientMsgPb.MsgLocOpenEmailResponse.RESULT_OPEN_EMAIL.EMAIL_OPEN_FAILED);
			e.printStackTrace();
			return;
		}

		// The receiver address, subject and body all come directly from the parsed request.
		opemAppEmail(Req.getMRecvAddress(), Req.getMTitle(), Req.getMContent());
	}
}
