/*
 * Checks CustomStudyActivity for terminal tid11, whose grid lists the learned keys followed by a
 * final 添加 cell. The test adds a key through the input dialog and the push flow, deletes one by
 * long press, and pulls in a key stored elsewhere with a refresh. After each step it compares the
 * grid's text with the IrCommonStudy table.
 */
package com.dalleren.zhihuichao.infrared;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.cloud.CloudServer;

import static com.dalleren.zhihuichao.infrared.IrScreens.click;
import static com.dalleren.zhihuichao.infrared.IrScreens.deliverPush;
import static com.dalleren.zhihuichao.infrared.IrScreens.dialogWith;
import static com.dalleren.zhihuichao.infrared.IrScreens.learned;
import static com.dalleren.zhihuichao.infrared.IrScreens.open;
import static com.dalleren.zhihuichao.TestCloud.settle;
import static com.dalleren.zhihuichao.infrared.IrScreens.sent;
import static com.dalleren.zhihuichao.infrared.IrScreens.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The custom remote's grid of learned keys. */
@RunWith(RobolectricTestRunner.class)
public class CustomStudyTest {

    /**
     * Reads key_tv from each child currently laid out, in order, and joins them with spaces; only
     * attached children count, so a grid longer than the screen would be cut short.
     */
    private static String cells(RecyclerView grid) {
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.append(((TextView) grid.getChildAt(i).findViewById(R.id.key_tv)).getText()).append(' ');
        }
        return cells.toString().trim();
    }

    /**
     * Depth-first search that returns the first EditText under a view, or null when there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // For a view that is not a ViewGroup, the loop condition fails at once and the search
        // ends.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The button of the message or input dialog on screen (android.R.id.button1 OK, 2 cancel, 3 other). */
    private static void press(int button) {
        click(dialogWith(button).findViewById(button));
    }

    @Test
    public void keysAreAddedTestedDeletedAndRefreshed() throws Exception {
        CloudServer server = IrScreens.server();
        learned(server, "irstudy/IrCommonStudy", "tid11", "1", "音响");
        CustomStudyActivity screen = open(CustomStudyActivity.class, 11);
        RecyclerView grid = screen.findViewById(R.id.key_rv);
        // One seeded key followed by the add cell.
        assertEquals("音响 添加", cells(grid));

        // Child 1 is the add cell while only one key exists.
        click(grid.getChildAt(1));
        Dialog input = dialogWith(android.R.id.button1);
        // The text field sits somewhere inside the dialog's decor view, so it is found by
        // searching rather than by id.
        editText(input.getWindow().getDecorView()).setText("功放");
        press(android.R.id.button1);  // 学习
        assertTrue(showing("按住遥控器上相应的按键学习 : "));
        deliverPush(server, 1);
        // Key 2 is the next after the seeded 1, and it is pressed once the push arrives.
        assertEquals("2", sent(server, "IrStudyControl").get(0).get("Key").getAsString());
        assertTrue(showing("设备是否控制成功？"));
        press(android.R.id.button1);  // 完成
        // Index 1 is the second IrCommonStudy row, the key just learned.
        JsonObject code = server.store.all("IrCommonStudy").get(1);
        assertEquals("2 功放 1", code.get("Key").getAsString() + " " + code.get("KeyName").getAsString() + " " + code.get("State").getAsString());
        assertEquals("音响 功放 添加", cells(grid));

        // The long press on 音响 asks for deletion.
        grid.getChildAt(0).performLongClick();
        settle();
        assertTrue(showing("是否删除此学习按键"));
        press(android.R.id.button1);
        assertEquals(1, server.store.all("IrCommonStudy").size());
        assertEquals("功放 添加", cells(grid));

        learned(server, "irstudy/IrCommonStudy", "tid11", "3", "投影");  // learned meanwhile elsewhere
        // SwipeRefreshLayout keeps its listener in the private mListener field, so the test reads
        // it by reflection and calls onRefresh() as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.key_srl))).onRefresh();
        settle();
        // The reload lists keys in server row order, with the add cell last.
        assertEquals("功放 投影 添加", cells(grid));
    }
}
