/*
 * Lists the text of every stored message, highest id first: loadData reads them into texts and
 * refresh hands that list to a fresh adapter, with the empty view shown while there are none.
 */
package com.zaldedor.cac.messages;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaldedor.cac.R;
import com.zaldedor.cac.utils.baseactivities.SmopaBaseActivity;
import com.zaldedor.cas.orm.entity.versioned.CacMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages that the backend sent to the device's user, newest first.
 */
public class SmopaMessagesActivity extends SmopaBaseActivity {

	private ListView list;
	private final List<String> texts = new ArrayList<String>();

	@Override
	protected void initGui() {
		setContentView(R.layout.cac_messages_activity);
		list = (ListView) findViewById(R.id.cacMessagesList);
		list.setEmptyView(findViewById(R.id.cacMessagesEmpty));
	}

	@Override
	protected void loadData() throws Exception {
		texts.clear();
		// Descending id order stands for newest first; a failing query propagates out of loadData
		// as its signature declares.
		for (CacMessage message : getHelper().getSimpleDao(CacMessage.class).queryBuilder().orderBy("id", false).query()) {
			texts.add(message.getText());
		}
	}

	@Override
	public void refresh() {
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts));
	}
}
