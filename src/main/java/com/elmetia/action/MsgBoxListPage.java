/*
 * Shows a paged list of inbox messages, fifteen per request, and handles the actions its rows
 * raise. loadData starts each page. The first page, at cursor 0, comes after a last-message-id
 * query. loadMessages then fetches the page, wraps each message in a MsgBoxItem, shows or appends
 * the rows, stores the next cursor and sends the ids of messages with status "0" to markRead. The
 * loading flag is set in loadData and cleared when a page arrives, so a pull-to-refresh cannot
 * restart a page that is still in flight. Row actions reach onItemAction as numeric codes and lead
 * to delete, reject, claim, menu or topic requests.
 */
package com.elmetia.action;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.PreferenceUtils;
import com.lanvotec.util.SysUtils;
import com.elmetia.alert.DialogHelper;
import com.elmetia.analytics.AnalyticsTracker;
import com.elmetia.community.topic.TopicDetailPage;
import com.elmetia.core.AppContext;
import com.elmetia.core.AppState;
import com.elmetia.core.BadgeManager;
import com.elmetia.core.Features;
import com.elmetia.core.ListItem;
import com.elmetia.core.TargetListAdapter;
import com.elmetia.core.UserManager;
import com.elmetia.core.api.RewardRequest;
import com.elmetia.core.dialog.ActionLogger;
import com.elmetia.core.dialog.ContentPage;
import com.elmetia.core.dialog.DialogFactory;
import com.elmetia.core.dialog.MenuHelper;
import com.elmetia.core.dialog.PageListener;
import com.elmetia.core.dialog.PageUtils;
import com.elmetia.listitem.MsgBoxItem;
import com.elmetia.login.LoginManager;
import com.elmetia.model.BaseInfo;
import com.elmetia.model.JsonModel;
import com.elmetia.model.MsgBoxMessage;
import com.elmetia.model.RewardResult;
import com.elmetia.model.Topic;
import com.elmetia.model.User;
import com.elmetia.open.KTError;
import com.elmetia.open.ElmeTia;
import com.elmetia.protocol.response.MsgListResponse;
import com.elmetia.res.R;
import com.elmetia.reward.RewardHelper;
import com.elmetia.tools.TextFormatter;
import com.elmetia.user.page.UserPage;
import com.elmetia.widget.popup.PopupMenu;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * wrapItems hands this page to every MsgBoxItem it builds, and onItemAction below is where their
 * action codes arrive.
 */
public class MsgBoxListPage extends ContentPage implements PageListener {
	
	/**
	 * Server cursor for the next page. 0 means the first page, and both loadData and onRefresh
	 * rely on that.
	 */
	private int						nextCursor	=0;
	
	/**
	 * Rows shown by the list. They are replaced on the first page, appended to on later pages, and
	 * set to null by onReset.
	 */
	private ArrayList<ListItem>		items;
	View							footerView	= getFooterView();
	ListView listView;

	/**
	 * True from loadData until a page's response is handled. onRefresh skips its reload while it
	 * is set.
	 */
	private boolean loading;
	public MsgBoxListPage(Context context, Intent intent) {
		super(context, intent);
		// Badge flag 1 is cleared as soon as the page is built, and again in onReset.
		BadgeManager.setFlag(1, false);
	}
	
	private ArrayList<ListItem> wrapItems(ArrayList<JsonModel> rawList) {
		
		// A null list is treated as empty. Every element must be a MsgBoxMessage, or the cast
		// throws.
		int count = rawList == null ? 0 : rawList.size();
		ArrayList<ListItem> convertedList = new ArrayList<ListItem>();
		
		for (int i = 0; i < count; i++) {
			convertedList.add(new MsgBoxItem(this, (MsgBoxMessage) rawList.get(i)));
		}
		
		return convertedList;
	}

	private void deleteMessage(final ListItem item, final MsgBoxMessage message) {
		// If the login check fails, no request is sent.
		if (!PageUtils.checkLogin(MsgBoxListPage.this)) {
			return;
		}

		showLoading();
		final int requestNO = RewardRequest.deleteMessage(message.id, new KTNetRequestListener() {

			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean succeeded, Object obj, Object error) {
				hideLoading();

				if (succeeded) {
					// On success only this one row is removed from the adapter, with no reload.
					removeItem((MsgBoxItem) item);
				}
				else {
					PageUtils.showError(error);
				}
			}

		});
		addRequest(requestNO);
	}

	private void showItems(ArrayList<ListItem> newItems, int oldcount) {
		loading = false;
		ListView listView = (ListView) getContentView().findViewById(R.id.msgList);
		// oldcount was read before this page was added. The first response therefore replaces the
		// rows and builds a new adapter, while later pages append to the rows.
		if (isFirstPage(oldcount)) {
			this.items = newItems;
			listView.setAdapter(new TargetListAdapter(getContext(), listView, items));
		}
		else {
			final TargetListAdapter adapter = TargetListAdapter.fromListView(listView);
			int count = newItems == null ? 0 : newItems.size();
			for (int index = 0; index < count; index++) {
				ListItem item = newItems.get(index);
				// Each appended row is pointed at the adapter already on the list before it joins
				// items.
				item.setAdapter(adapter);
				items.add(item);
			}
			adapter.notifyChanged();
		}

	}
	private void confirmItem(final ListItem item, final MsgBoxMessage message) {  
		// Claims with flag true through RewardHelper. On success the row is updated in place with
		// updateItem(1, 0, null); a failure changes nothing here, and the result is ignored once
		// the page is finishing.
		RewardHelper.claimReward(this, message.id, true, new KTNetRequestListener() {

			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean succeeded, Object obj, Object error) {
				if (isFinishing()) {
					return;
				}
				if (succeeded) {   
					item.updateItem(1, 0, null);
				}
			}
		});
	}

	private void gotoTopic(final MsgBoxMessage message) {

		addRequest(RewardRequest.getTopic(message.id, new KTNetRequestListener() {

			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean succeeded, Object obj, Object error) {
				// A successful call with no topic does nothing. Otherwise the topic is passed to
				// the detail page under the key "model".
				if (succeeded && obj != null) {
					Topic model = (Topic) obj;
					
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("model", model); 

					TopicDetailPage page = new TopicDetailPage(AppContext.getContext(), null, param);

					showPage(getContext(), page);

					AnalyticsTracker.trackEvent(AppContext.getContext(),"elmetia_community_topic_detail_click",null);
				}
				else if (!succeeded) {
					KTError ktError = (KTError) error;
					String msg = ktError.description;
					int errorCode = ktError.code;
					TextFormatter.showToast(msg);
					KTLog.e("YpMsgBoxListPage", "gotopic failed, errorCode = " + errorCode);
				}
			}
		}));
	}

	private void markMessagesRead(ArrayList<JsonModel> messageModels) {		
		// Builds a comma-led list of ids for messages with status "0". For example, ids 7 (status
		// "0"), 9 (status "1") and 12 (status "0") give ",7,12". Entries with a null status or id
		// are skipped.
		int size = messageModels.size();
		String msgids = "";
		for (int index = 0; index < size; index++) {
			MsgBoxMessage message = (MsgBoxMessage) messageModels.get(index);
			
			String status = message.status;
			String msgId = message.id;
			
			if (status != null && msgId != null && status.equals("0")) {
				msgids += "," + msgId;
			}
		}
		// device id, game id and token are computed here but not sent
		String feature = SysUtils.generateDeviceId(getContext());
		String gameId = "" + BaseInfo.gameId;
		User user = LoginManager.getLoginUser();
		String token = null;
		
		if (user != null) {
			token = user.userToken;
		}
		
		// markRead is called only when at least one message qualified, with no listener and not
		// through addRequest.
		if (!TextUtils.isEmpty(msgids)) {	
			RewardRequest.markRead(msgids, null);
		}
	}
	private void loadMessages(){   
		// Fetches 15 messages starting at nextCursor; the same 15 is passed to onPageLoaded below.
		addRequest(RewardRequest.getMessages(this.nextCursor,15,new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean succeeded, Object result, Object error) {

				// Once the page is finishing the response is dropped, so no view is touched.
				if(isFinishing()){
					return;
				}

				// Read before showItems changes the list, so isFirstPage can tell a first page
				// from a later one.
				int oldcount = getItemCount();
				MsgListResponse response = null;
				loading = false;
				hideLoading();
				getRefreshView().finishRefresh();
				if(succeeded){
					response=(MsgListResponse) result;
					if (response != null) {
						ArrayList<JsonModel> messageModels = response.getMessages();
						// A null or empty message list shows the no-messages text; any other
						// result hides it.
						if (messageModels == null || messageModels.size() == 0) {							
							TextView emptyView = (TextView) getContentView().findViewById(R.id.emptyText);
							emptyView.setVisibility(View.VISIBLE);
							emptyView.setText(R.string.noMessages);
						} else {
							TextView emptyView = (TextView) getContentView().findViewById(R.id.emptyText);
							emptyView.setVisibility(View.GONE);
						}
						// nextCursor must be a decimal integer string, since Integer.parseInt
						// throws on anything else.
						nextCursor = Integer.parseInt(response.nextCursor);
						ArrayList<ListItem> items = wrapItems(messageModels);						
						showItems(items, oldcount);

						markMessagesRead(messageModels);
					}
					// onLoadFinished runs after any success, even when the response object is
					// null.
					onLoadFinished();
				}else{
					KTError kError = (KTError) error;
					int retCode = kError.code;
					KTLog.d("YpMsgBoxListPage", "postRequestStoreData failed, errorCode = " + retCode);

					String msg = kError.description;
					TextFormatter.showToast(msg);
					// A failure toasts the server's description and leaves nextCursor as it was,
					// so the same page is requested next time.
					onLoadFailed();
				}
				// Called for both outcomes; on failure the error flag is set and the response is
				// null.
				onPageLoaded(response, !succeeded, 15);
			}
		}));
	}
	
	@Override
	protected View createView(final Context context) {

		DialogFactory.DialogConfig settings = new DialogFactory.DialogConfig();
		settings.title = context.getString(R.string.msgboxTitle);
		// In inbox-only mode the title bar gets an optional back button and a clear-all action.
		// Otherwise only a logged-in user gets a button that opens UserPage.
		if(Features.inboxOnly)
		{
			if (Features.backButtonEnabled) {
				settings.showBackButton = true;
			}
			settings.addAction(R.drawable.clearIcon, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					final ListView listView = (ListView) getContentView().findViewById(R.id.msgList);
					String message = context.getString(R.string.clearConfirm);
					// The confirmation appears only when the list's adapter holds at least one
					// row; a tap on an empty list is ignored.
					if(listView != null && TargetListAdapter.fromListView(listView) != null && TargetListAdapter.fromListView(listView).getCount() > 0){
						DialogHelper.showDialog(context, null, message, R.string.buttonOk, R.string.buttonCancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog can outlive the page, so a finishing page or a failed
								// login check stops here.
								if (isFinishing()) {
									return;
								}
								if (!PageUtils.checkLogin(MsgBoxListPage.this)) {
									return ;
								}

								showLoading();
								int requestNO = RewardRequest.deleteAllMessages(new KTNetRequestListener() {

									@Override
									public void onNetRequestComplete(KTNetRequest request, boolean succeeded, Object obj, Object error) {
										hideLoading();

										if (succeeded) {
											// On success the adapter is emptied and the
											// no-messages text is shown; nextCursor is left
											// unchanged.
											TargetListAdapter adapter = TargetListAdapter.fromListView(listView);
											adapter.clearItems();
											adapter.notifyChanged();
											TextView emptyView = (TextView) getContentView().findViewById(R.id.emptyText);
											emptyView.setVisibility(View.VISIBLE);
											emptyView.setText(R.string.noMessages);
										}
										else {
											PageUtils.showError(error);
										}
									}

								});
								addRequest(requestNO);
								// The footer is hidden as soon as the request is sent, before its
								// result arrives.
								hideFooter();

							}
						},true);
					}

			}
			});
		}else{ 
			if (LoginManager.isLoggedIn()) {
				settings.addAction(R.drawable.userActionIcon, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UserPage userPage = new UserPage(context, null);
						showPage(context, userPage);
					}
				});
			}
		}
		return DialogFactory.createDialogView(context, this, settings);
	}

	@Override
	protected void onViewCreated(Context context, View frameView) {
		super.onViewCreated(context, frameView);

		ActionLogger.log("action-open-msgbox");
 
		// Login-state changes are observed only outside inbox-only mode, and onEvent resets the
		// page when one arrives.
		if(!Features.inboxOnly)
			NotificationCenter.addObserver(this, "kt.loginstatus.changed");
		listView = (ListView) frameView.findViewById(R.id.msgList);
		listView.addFooterView(getFooterView());
		getFooterView().setVisibility(View.GONE);
		// A top padding of minus the footer's height makes the hidden footer take no space.
		// showFooter and hideFooter switch between this and a 20-pixel padding.
		getFooterView().setPadding(0, -getFooterView().getHeight(), 0, 0);
		bindListView(listView);
		
		// The first load starts right away, with the loading indicator shown.
		showLoading();
		loadData(); 
	}

	@Override
	protected void onEvent(Event e) {
		if ("kt.loginstatus.changed".equals(e.name)) {
			resetPage();
		}
	}  

	@Override
	public void onItemAction(final ListItem item, int action, Object dataModel) {
		// dataModel must be a MsgBoxMessage. Code 0 opens the message's reason as a target, 2
		// deletes, 3 rejects, 4 confirms, 5 claims rewards, 6 opens a popup menu and 7 opens the
		// topic. Code 1 and any other code fall to default and do nothing.
		final MsgBoxMessage message = (MsgBoxMessage)dataModel;

		switch (action) {
		case 0:{
			PageUtils.openTarget(null, null, message.reason, this);
			break;
		}
		case 2:{
			deleteMessage(item, message);
			break;
		}
		case 3:{
			// The reject request has no listener, and the notice is shown at once without waiting
			// for the result.
			addRequest(RewardRequest.rejectMessage(message.id, null));
			TextFormatter.showMessage(message.notice);
			break;
		}
		case 4:{
			confirmItem(item, message);
			break;
		}
		case 5:{
			claimRewards(message);
			break;
		}
		case 6:{
			MenuHelper.MenuOptions options = new MenuHelper.MenuOptions();
			options.animationStyle = R.style.popupMenu;
			options.listener = new PopupMenu.ActionListener() {
				
				@Override
				public void onMenuItemSelect(PopupMenu menu, MenuItem menuItem) {
					// Only the delete menu entry has an effect, and it takes the same path as
					// action 2.
					if (menuItem.getItemId() == R.id.deleteMessage) {
						deleteMessage(item, message);
					}
				}

				@Override
				public void onMenuDismiss(PopupMenu menu) {

				}
			};
			
			setupMenuOptions(options);
			
			
			MenuHelper.showMenu(getContext(), listView, item, options);
			
			
			break;
		}
		case 7:{
			gotoTopic(message);
			break;
		}
		default:
			break; 
		}
	}

	public void removeItem(MsgBoxItem item) {
		ListView listView = (ListView) getContentView().findViewById(R.id.msgList);
		// If the page content has no list view, the call does nothing.
		if(listView != null){
			TargetListAdapter adapter = TargetListAdapter.fromListView(listView);
			adapter.removeItem(item);
			adapter.notifyChanged();
		}
	}

	public void claimRewards(final MsgBoxMessage message) {
		// The device id is sent with the claim. On success the returned rewards are added to
		// AppState and ElmeTia.dismiss is called; on failure the description is toasted and the
		// code logged.
		String device = SysUtils.generateDeviceId(AppContext.getContext());

		final int requestNO = RewardRequest.claimReward(message.id, device, new KTNetRequestListener() {

			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean succeeded, Object obj, Object error) {
				if (succeeded) {

					RewardResult rewardData = (RewardResult) obj;
					AppState.getInstance().addRewards(rewardData.rewards);
					ElmeTia.dismiss();
				}else {
					KTError ktError=(KTError) error;
					String msg = ktError.description;
					int errorCode = ktError.code;
					TextFormatter.showToast(msg);
					KTLog.e("YpMsgBoxListPage", "getRewards failed, errorCode = " + errorCode);
				}
			}

		});
		addRequest(requestNO);

	}

	@Override
	protected int[] getEventIds() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.msgboxPage;
	}

	@Override
	public void onReset(Context context) {
		BadgeManager.setFlag(1, false);
		// The badge flag, the row list and both AppState message caches are cleared before the
		// base reset runs.
		items = null;
		AppState.cachedMessages.clear();
		AppState.cachedMessageIds.clear();
		super.onReset(context);
	}

	
	@Override
	public void onShow(Context context) {
		refreshOnShow(context);
		
	}

	@Override
	public boolean canRefresh() {
		return !Features.refreshDisabled;
	}
	
	@Override
	public int[] getListIds() {
		return new int[]{
		R.id.msgList,
		};
	}

	@Override
	public void onHide(Context context) {
		super.onHide(context);
	}

	@Override
	public void onClick(View v) {
	}
    
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		// While a page is in flight, a refresh only ends its animation. Otherwise the cursor goes
		// back to 0, so reload starts from the first page.
		if(!loading)
		{
			this.nextCursor=0;
			reload();
		}else{
			getRefreshView().finishRefresh();
		}
	}

	@Override
	protected void loadData() {
		loading = true;
		// Only the first page, at cursor 0, is preceded by a query carrying the last message id
		// stored under kt_query_last_msgid, or "0" if none is stored. The query's result goes to
		// UserManager, and messages then load whether it succeeded or not.
		if(nextCursor==0)
		{

			String key="kt_query_last_msgid";
			SharedPreferences preferences = PreferenceUtils.getPreferences(AppContext.getContext());
			String last_msgid = preferences.getString(key, "0");

			int requestNO = RewardRequest.queryLastMsgId(last_msgid, new KTNetRequestListener() {
				@Override
				public void onNetRequestComplete(KTNetRequest request, boolean succeeded, Object obj, Object error) {
					UserManager.getInstance().onLastMsgIdResult(succeeded, obj, error);
					loadMessages();
				}
			});
			addRequest(requestNO);
		}else
		{
			loadMessages();
		}

	}


	@Override
	protected boolean showFooter() {
		getFooterView().setVisibility(View.VISIBLE);
		// Makes the footer visible with 20 pixels of padding above and below; hideFooter undoes
		// this.
		getFooterView().setPadding(0, 20, 0, 20);
		return true;
	}

	@Override
	protected boolean hideFooter() {
		getFooterView().setVisibility(View.GONE);
		getFooterView().setPadding(0, -getFooterView().getHeight(), 0, 0);
		return true;
	}
}
