/*
 * Drives the chat screens of NavigationActivity against the backend: each test signs up ann as the
 * app's user and bob through circle, opens the home, then reaches a MessagingFragment from the
 * drawer's message list. Helpers read shown messages from the list adapter, simulate pull gestures
 * with raw touch events, deliver pushes by starting GCMPushReceiverService with intent extras, and
 * make the app look backgrounded through the activity manager's process list. Tests cover paging,
 * recreation, sending status, where pushes go in the foreground and background, and unread counts.
 */
package com.sytarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytarix.app.Fragments.GroupChatFragment;
import com.sytarix.app.Fragments.MessagingFragment;
import com.sytarix.app.Helpers.GCMPushReceiverService;
import com.sytarix.app.Model.Message;
import com.sytarix.app.Model.Status;
import com.sytarix.app.Utils.AppUtility;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTestBase {
    /**
     * Set by circle, which every test calls first: me and bob hold the two tokens, code the new
     * circle's code.
     */
    String me, bob, code;

    /** The app's user ann and bob share a new circle. */
    void circle() throws Exception {
        me = logIn("ann");
        bob = newUser("bob");
        // ann creates the circle and bob joins it, so bob is its only other member and the group
        // list shows one row.
        code = post("type", "newcircle", "tokenid", me, "circlename", "Family").getString("circlecode");
        post("type", "joincircle", "tokenid", bob, "circlecode", code);
    }

    NavigationActivity home() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // The home counts as ready once its static circleCode equals the new circle's code.
        waitFor(() -> code.equals(NavigationActivity.circleCode));
        return activity;
    }

    static Fragment shown(NavigationActivity activity) {
        // Idling first runs pending fragment transactions, so the fragment found is the one just
        // opened.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** Opens the group list from the drawer and waits for bob's row. */
    static ListView groupList(NavigationActivity activity) {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_message));
        ListView list = shown(activity).getView().findViewById(R.id.list_view_messages);
        // Waits for the adapter and exactly one row, bob's.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        return list;
    }

    static MessagingFragment chatWithBob(NavigationActivity activity) {
        ListView list = groupList(activity);
        // Clicks row 0, bob, with a freshly built row view, as a tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return (MessagingFragment) shown(activity);
    }

    /** The shown messages, own ones marked with "*". */
    static String texts(MessagingFragment chat) {
        ListView list = chat.getView().findViewById(R.id.list_view_messages);
        StringBuilder texts = new StringBuilder();
        // Starts after the header views so the pull header is not read as a message.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            Message m = (Message) list.getItemAtPosition(i);
            // For example, bob's hi followed by ann's own ok gives "hi ok*".
            texts.append(" ").append(m.getMessage()).append(m.isSelf() ? "*" : "");
        }
        return texts.toString().trim();
    }

    static Message last(MessagingFragment chat) {
        ListView list = chat.getView().findViewById(R.id.list_view_messages);
        return (Message) list.getItemAtPosition(list.getCount() - 1);
    }

    static void pull(View list, int by) {
        long t = SystemClock.uptimeMillis();
        // Down at y 5, then move and up at 5 + by, with x held at 50: a downward drag of by
        // pixels; the first test shows 30 leaves the header at Pull to refresh while 200 starts
        // loading.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 5 + by, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 5 + by, 0));
    }

    void push(String type, String memberid, String circlecode, String msg) {
        // Carries the extras the push service reads: type, memberid, circlecode, message and time,
        // with the sender name always bob.
        Intent push = new Intent(app(), GCMPushReceiverService.class).putExtra("type", type).putExtra("memberid", memberid)
                .putExtra("circlecode", circlecode).putExtra("name", "bob").putExtra("msg", msg).putExtra("time", "10:00");
        // Creates the service and calls its start command with start id 1; the tests assert right
        // after, so the push is handled within this call.
        Robolectric.buildService(GCMPushReceiverService.class, push).create().startCommand(0, 1);
    }

    void background() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
        // Marks the app's only listed process as cached, which the tests use to put the app in the
        // background so a push becomes a notification.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    Notification notification() {
        // The notification posted with id 1, or null when none was posted.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void aChatShowsTheNewestPageAndAPullPutsTheOlderPageAbove() throws Exception {
        circle();
        // Eleven messages from bob, m0 to m10, plus ann's reply make twelve; the first page shows
        // the newest ten, m2 through mine.
        for (int i = 0; i < 11; i++) {
            post("type", "chat", "tokenid", bob, "circlecode", code, "memberid", me, "message", "m" + i);
        }
        post("type", "chat", "tokenid", me, "circlecode", code, "memberid", bob, "message", "mine");
        MessagingFragment chat = chatWithBob(home());
        waitFor(() -> texts(chat).equals("m2 m3 m4 m5 m6 m7 m8 m9 m10 mine*"));

        ListView list = chat.getView().findViewById(R.id.list_view_messages);
        // Adapter row 0 is the header, whose text shows the pull state.
        TextView header = (TextView) list.getAdapter().getView(0, null, list);
        pull(list, 30);
        assertEquals("Pull to refresh", header.getText().toString());
        pull(list, 200);
        assertEquals("Loading…", header.getText().toString());
        // The older page, m0 and m1, is put above the messages already shown.
        waitFor(() -> texts(chat).startsWith("m0 m1 m2 "));
        assertEquals("Pull to refresh", header.getText().toString());
        pull(list, 200);
        // A third pull finds nothing older.
        waitFor(() -> "No  history to load".equals(ShadowToast.getTextOfLatestToast()));
        // The list still holds twelve messages plus the header row.
        assertEquals(12, list.getCount() - 1);
    }

    @Test
    public void aChatRecreatedWithItsScreenStillShowsThatMember() throws Exception {
        circle();
        post("type", "chat", "tokenid", bob, "circlecode", code, "memberid", me, "message", "hi");
        // Kept as a controller so the same activity can be recreated, as on a configuration
        // change.
        ActivityController<NavigationActivity> screen = Robolectric.buildActivity(NavigationActivity.class).setup();
        waitFor(() -> code.equals(NavigationActivity.circleCode));
        chatWithBob(screen.get());
        screen.recreate();
        // The recreated screen opens the map on top; back returns to the restored chat.
        screen.get().onBackPressed();
        MessagingFragment chat = (MessagingFragment) shown(screen.get());
        // The restored chat loads bob's hi again, so it still knows which member it belongs to.
        waitFor(() -> texts(chat).equals("hi"));
    }

    @Test
    public void aSentMessageIsShownAtOnceAndStaysShownDelivered() throws Exception {
        circle();
        MessagingFragment chat = chatWithBob(home());
        // The empty first history load ends with this toast, so later list changes come only from
        // sending.
        waitFor(() -> "No  history to load".equals(ShadowToast.getTextOfLatestToast()));
        EditText text = chat.getView().findViewById(R.id.chat_edit_text1);
        text.setText("hello");
        assertEquals("Send", ((TextView) chat.getView().findViewById(R.id.btnSend)).getText().toString());
        chat.getView().findViewById(R.id.btnSend).performClick();
        // The message shows as soon as send is clicked, still marked SENT.
        assertEquals("hello*", texts(chat));
        assertEquals(Status.SENT, last(chat).getMessageStatus());
        // It turns DELIVERED once the backend answers and is not added a second time.
        waitFor(() -> last(chat).getMessageStatus() == Status.DELIVERED);
        assertEquals("hello*", texts(chat));
        // A second click adds no message, leaving the one hello.
        chat.getView().findViewById(R.id.btnSend).performClick();
        assertEquals("hello*", texts(chat));
        // bob's history from offset 0 shows the backend stored the message.
        assertEquals("hello", post("type", "chat_history", "tokenid", bob, "circlecode", code, "memberid", me, "offset", "0")
                .getJSONArray("chat").getJSONObject(0).getString("message"));
    }

    @Test
    public void aPushForTheOpenChatAppearsThereAtOnceUnlessTheAppIsInTheBackground() throws Exception {
        circle();
        NavigationActivity activity = home();
        groupList(activity);
        ((GroupChatFragment) shown(activity)).getView().findViewById(R.id.chat_to_every).performClick();
        // The chat_to_every button clicked above opens the group chat, the one whose memberid is
        // group_chat.
        MessagingFragment chat = (MessagingFragment) shown(activity);
        waitFor(() -> "No  history to load".equals(ShadowToast.getTextOfLatestToast()));
        // Three pushes: this circle's group chat, bob's private chat, and another circle's group
        // chat; only the first matches the open chat.
        push("chat", "group_chat", code, "hi all");
        push("chat", bob, code, "just you");
        push("chat", "group_chat", "OTHER", "elsewhere");
        assertEquals("hi all", texts(chat));
        // All three pushes are still recorded, as memberid:circlecode in arrival order, even the
        // one shown at once.
        assertEquals(List.of("group_chat:" + code, bob + ":" + code, "group_chat:OTHER"), AppUtility.loadArray(app()));
        // In the foreground nothing is notified.
        assertNull(notification());
        background();
        // Once backgrounded, a push for the open chat becomes a notification and is not added to
        // the list.
        push("chat", "group_chat", code, "later");
        assertEquals("later", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("hi all", texts(chat));
    }

    @Test
    public void aPushOutsideTheChatIsSavedAsUnreadAndNotifiedAndOtherPushesRefreshTheHome() throws Exception {
        circle();
        home();
        // Waits until the home has asked for the circle members.
        waitFor(() -> backend.lastRequest().optString("type").equals("circle_members"));
        push("chat", bob, code, "on the map");
        assertEquals(List.of(bob + ":" + code), AppUtility.loadArray(app()));
        assertEquals("bob", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("on the map", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Makes points the latest request, so the wait below passes only on a new circle_members
        // request.
        post("type", "points", "tokenid", me);
        // A lat_long push carries no chat extras; the home answers it by fetching the circle
        // members again.
        push("lat_long", null, null, null);
        waitFor(() -> backend.lastRequest().optString("type").equals("circle_members"));
    }

    @Test
    public void theNotificationOpensThatChat() throws Exception {
        circle();
        // Stored at the backend so the chat opened from the notification has history to show.
        post("type", "chat", "tokenid", bob, "circlecode", code, "memberid", "group_chat", "message", "hi all");
        background();
        push("chat", "group_chat", code, "hi all");
        // The intent saved in the notification's pending intent opens NavigationActivity straight
        // into the group chat.
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, open).setup().get();
        MessagingFragment chat = (MessagingFragment) shown(activity);
        waitFor(() -> texts(chat).equals("hi all"));
        // Opening it also selects the pushed circle.
        assertEquals(code, NavigationActivity.circleCode);
    }

    @Test
    public void unreadPushesShowAsCountsUntilTheMemberIsOpened() throws Exception {
        circle();
        // In the background all four pushes are kept as unread.
        background();
        push("chat", bob, code, "1");
        push("chat", bob, code, "2");
        push("chat", bob, "OTHER", "3");
        push("chat", "group_chat", code, "4");
        NavigationActivity activity = home();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The drawer's message item counts all four unread pushes, the other circle's included.
        assertEquals("Message     4", drawer.getMenu().findItem(R.id.nav_message).getTitle().toString());
        ListView list = groupList(activity);
        View row = list.getAdapter().getView(0, null, list);
        TextView drop = row.findViewById(R.id.drop);
        assertEquals(View.VISIBLE, drop.getVisibility());
        // bob's row counts only his two pushes in this circle; the OTHER one and the group push
        // are not counted there.
        assertEquals("2", drop.getText().toString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(MessagingFragment.class, shown(activity).getClass());
        // Opening bob's chat empties the saved unread list, all four entries.
        assertEquals(List.of(), AppUtility.loadArray(app()));
        activity.onBackPressed();
        ListView again = shown(activity).getView().findViewById(R.id.list_view_messages);
        waitFor(() -> again.getAdapter() != null);
        // Also a recycled row that showed the count shows none now.
        assertEquals(View.GONE, again.getAdapter().getView(0, row, again).findViewById(R.id.drop).getVisibility());
    }
}
