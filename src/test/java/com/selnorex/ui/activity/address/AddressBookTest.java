/*
 * Runs the address book end to end against the stub: validation messages, adding with a
 * province–city–district chain, editing, copying to the clipboard, deleting after confirmation,
 * and two deletes sent before either answer is handled. Activity results are passed back by hand,
 * and list contents are awaited because each change reloads the list over HTTP.
 */
package com.selnorex.ui.activity.address;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.selnorex.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AddressBookTest extends AppTestCase {

    @Test
    public void addEditCopyAndDeleteAnAddress() {
        login("13800000001");
        Activity book = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        ListView list = (ListView) book.findViewById(R.id.lv_address);
        // 地址列表的请求先回来，再打开新增页
        awaitRequests();
        book.findViewById(R.id.rl_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(book).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(AddressAddActivity.class, add.intent).setup().get();

        // Each row leaves one field blank in order (name, phone, detail address, then region) and
        // expects the matching toast; the last row fills every text field but has no region yet.
        String[][] missing = { { "", "13800000001", "解放路1号", "请先输入收货人" }, { "张三", "", "解放路1号", "请先输入联系电话" },
                { "张三", "13800000001", "", "请先输入详情地址" }, { "张三", "13800000001", "解放路1号", "请先选择省市区" } };
        // All three fields are rewritten each round, so values from the previous row do not carry
        // over.
        for (String[] input : missing) {
            type(form, R.id.et_name, input[0]);
            type(form, R.id.et_phone, input[1]);
            type(form, R.id.et_address, input[2]);
            form.findViewById(R.id.btn_save).performClick();
            assertEquals(input[3], latestToast());
        }

        // First province, first city, second district.
        pickRegion(form, 0, 0, 1);
        assertEquals("广东省韶关市武江区", ((TextView) form.findViewById(R.id.tv_location)).getText().toString());
        form.findViewById(R.id.btn_save).performClick();
        // The form only finishes after the save request returns.
        waitFor(form::isFinishing);
        assertEquals("新增成功", latestToast());
        // Passing RESULT_OK back makes the list load again.
        shadowOf(book).receiveResult(add.intent, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name);
        assertEquals("张三", row.getText().toString());

        // The edit link opens the form for result, prefilled with the row's data.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(book).getNextStartedActivityForResult();
        Activity editForm = Robolectric.buildActivity(AddressAddActivity.class, edit.intent).setup().get();
        assertEquals("张三", ((EditText) editForm.findViewById(R.id.et_name)).getText().toString());
        type(editForm, R.id.et_name, "李四");
        editForm.findViewById(R.id.btn_save).performClick();
        waitFor(editForm::isFinishing);
        assertEquals("编辑成功", latestToast());
        shadowOf(book).receiveResult(edit.intent, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getCount() == 1
                && "李四".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString()));

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_copy).performClick();
        // The copied text is expected to include the edited name.
        assertEquals("地址已复制，请跳转到微信时黏贴", latestToast());
        ClipboardManager clipboard = (ClipboardManager) book.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(true, clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("李四"));

        // A long press asks for confirmation in a dialog; confirming sends the delete request.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        waitFor(() -> "删除成功".equals(latestToast()));
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void twoDeletesSentTogetherRemoveTheirOwnRows() throws Exception {
        login("13800000001");
        // Two addresses are created directly in the stub; names are URL-encoded here and province
        // and city are already encoded.
        for (String name : new String[] { "张三", "李四" }) {
            call("Consignee/addConsignee", "consignee=" + java.net.URLEncoder.encode(name, "UTF-8")
                    + "&telphone=13800000001&province=%E5%B9%BF%E4%B8%9C&city=%E9%9F%B6%E5%85%B3&address=1");
        }
        Activity book = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        ListView list = (ListView) book.findViewById(R.id.lv_address);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Both confirmations run without idling the looper, so both deletes are in flight before
        // either response is handled, and each response must remove its own row.
        for (int row = 0; row < 2; row++) {
            list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        }
        // The stub's state confirms both deletes; settle then lets the list handle any remaining
        // responses before the final count.
        waitFor(() -> sServer.state().getAsJsonArray("addresses").size() == 0);
        settle();
        assertEquals(0, list.getAdapter().getCount());
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }
}
