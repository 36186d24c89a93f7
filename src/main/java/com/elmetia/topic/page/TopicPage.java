/*
 * Opens the topics tab: on start it pushes a ListPage that requests a server path, reads one JSON
 * array from the answer and lists it as text rows. ListPage builds its titled view, sends the
 * request once the view exists, and fills the list and the empty view when the answer arrives. A
 * tapped row is turned back into its model through the shared models list, whose order matches the
 * rows. A user model opens the user's page; any other model opens a topic detail page.
 */
package com.elmetia.topic.page;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.elmetia.community.topic.TopicDetailPage;
import com.elmetia.core.AppContext;
import com.elmetia.core.UrlUtils;
import com.elmetia.core.dialog.DialogFactory;
import com.elmetia.core.dialog.LifeCycleObserver;
import com.elmetia.core.dialog.PageUtils;
import com.elmetia.model.Topic;
import com.elmetia.model.User;
import com.elmetia.net.ApiRequests;
import com.elmetia.page.BasePage;
import com.elmetia.res.R;
import com.elmetia.widget.DialogWidget;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The topics tab's controller: the list of topics (`topic/list`).
 */
public class TopicPage extends LifeCycleObserver {

	public TopicPage(DialogWidget dialog) {
		super(dialog);
	}

	@Override
	protected void onStart() {
		// The key "topics" is not "users", so every entry of this list is parsed as a Topic.
		show(new ListPage(AppContext.getContext(), "topic/list", "topics", R.string.window_topics_title), null, null);
	}

	/**
	 * A plain list of what a server path answers under one key: topics (a tap opens the topic) or
	 * users (a tap opens the user's page).
	 */
	public static class ListPage extends BasePage implements KTNetRequestListener, AdapterView.OnItemClickListener {
		private final String path;
		private final String key;
		private final int titleRes;
		/**
		 * Parsed models in row order: adapter row i shows models.get(i), which onItemClick relies
		 * on; the list is cleared on each answer.
		 */
		private final ArrayList<Object> models = new ArrayList<Object>();

		public ListPage(Context context, String path, String key, int titleRes) {
			super(context, null);
			this.path = path;
			this.key = key;
			this.titleRes = titleRes;
		}

		@Override
		protected View createView(Context context) {
			DialogFactory.DialogConfig config = new DialogFactory.DialogConfig();
			config.title = context.getString(titleRes);
			return DialogFactory.createDialogView(context, this, config);
		}

		@Override
		protected int getLayoutId() {
			return R.layout.window_list_page;
		}

		@Override
		protected void onViewCreated(Context context, View view) {
			super.onViewCreated(context, view);
			((ListView) view.findViewById(R.id.window_list)).setOnItemClickListener(this);
			KTNetRequest request = ApiRequests.createRequest(UrlUtils.buildUrl(path), false, this);
			// Method 0 makes KTNetRequest send a GET with the parameters in the query string
			// instead of its default JSON POST.
			request.setHttpMethod(0);
			showLoading();
			loadingParam.addRequest(ApiRequests.dispatch(request));
		}

		@Override
		public void onNetRequestComplete(KTNetRequest request, boolean succeeded, Object data, Object error) {
			// The answer may arrive after the page has started closing; its views are then left
			// alone.
			if (isFinishing()) {
				return;
			}
			hideLoading();
			if (!succeeded) {
				PageUtils.showError(error);
				return;
			}
			// A missing key gives null, so the loop is skipped and the page shows its empty view.
			JSONArray array = ((JSONObject) data).optJSONArray(key);
			ArrayList<String> rows = new ArrayList<String>();
			models.clear();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				if ("users".equals(key)) {
					User user = User.parse(json);
					models.add(user);
					rows.add(user.nickname);
				} else {
					Topic topic = Topic.parse(json);
					models.add(topic);
					// A creator nickname N and content C show as "N: C"; without a creator only C
					// is shown.
					rows.add(topic.creator == null ? topic.content : topic.creator.nickname + ": " + topic.content);
				}
			}
			ListView list = (ListView) getContentView().findViewById(R.id.window_list);
			list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, rows));
			getContentView().findViewById(R.id.window_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions index models directly because rows and models were filled in the same
			// loop.
			Object model = models.get(position);
			if (model instanceof User) {
				PageUtils.showModel(this, model);
			} else {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("model", model);
				showPage(getContext(), new TopicDetailPage(getContext(), null, params));
			}
		}
	}
}
