/*
 * Tests the news tab, a news item's page and the favourites list end to end. Each test signs in
 * through AppTestBase, acts on the screens, then checks both what the views show and what
 * StubServer recorded for likes, favourites and comments. byOther posts feedback as a second
 * account through the HTTP API, so the screens must pick up changes they did not make. newsTab,
 * open, image and text are row helpers that wait for data and read a row's views. Like and
 * favourite icons are told apart by the resource id their drawable was created from.
 */
package com.renrito.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrito.AppTestBase;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.my.FeedbackActivity;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;

import server.Community;
import server.StubServer;

/** The news tab, a news item's page (favourite, like, comments) and the favourites list. */
public class CommunityTest extends AppTestBase {
    /**
     * The second account; byOther creates it on first use with the password "pw2".
     */
    private static final String OTHER = "13800000002";

    /** A feedback (1 like, 2 comment, 3 favourite) on a news item by another account, through the API. */
    private void byOther(int newsId, String type, String message) throws Exception {
        // The server is new for each test, so the account is added at most once per test; every
        // call still signs in again to get a fresh token.
        if (server.account(OTHER) == null) server.addAccount(OTHER, "pw2");
        String token = new JSONObject(apiPost(null, "a/l", "account", OTHER, "password", StubServer.md5("pw2"))).getString("token");
        // The credentials go in the form next to the token, as in apiPost's token branch, but for
        // OTHER; apiPost's token argument always sends PHONE, so it is passed null here.
        apiPost(null, "ms/f", "account", OTHER, "password", StubServer.md5("pw2"), "token", token, "messageFeedback",
                new JSONObject().put("messageId", newsId).put("feedbackType", type).put("feedbackMessage", message).toString());
    }

    private ListView newsTab(MainActivity main) {
        showTab(main, 3);
        final ListView list = (ListView) main.findViewById(R.id.listview);
        // Waits until the adapter holds every news item the server has and at least one row view
        // exists, because callers read row 0's views right after.
        idleUntil("the news", () -> list.getAdapter().getCount() == server.news().size() && list.getChildCount() > 0);
        return list;
    }

    private static int image(View row, int id) {
        // getCreatedFromResId gives the drawable's resource id, so selected and normal icons can
        // be compared without looking at pixels.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a news row: the news tab's rows take the tap themselves, the favourites list's go to the list. */
    private static NewsDetailActivity open(ListView list, int position, android.app.Activity from) {
        View row = list.getChildAt(position);
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            list.performItemClick(row, position, position);
        }
        NewsDetailActivity detail = next(from, NewsDetailActivity.class);
        WebView page = (WebView) detail.findViewById(R.id.webview);
        // Robolectric's WebView never finishes loading on its own; calling onPageFinished by hand
        // runs what the screen does once its page has loaded.
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        return detail;
    }

    @Test
    public void newsListRefreshesAndItsPageTogglesFavouriteAndLike() throws Exception {
        final MainActivity main = signIn();
        final ListView list = newsTab(main);
        final Community.News first = server.news().get(0);
        assertEquals(first.title, text(list.getChildAt(0), R.id.tv_title));

        // Another reader likes it; pulling the list down shows the new count.
        byOther(first.id, "1", "");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout has no public way to fire its listener; the private mListener is read
        // and its onRefresh called, which is where a finished pull gesture ends up.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(swipe)).onRefresh();
        // Only OTHER has liked the item at this point, so the count reads "1" only once the
        // reloaded list has reached the server.
        idleUntil("the refreshed list", () -> text(list.getChildAt(0), R.id.tv_zan_count).equals("1"));

        final NewsDetailActivity detail = open(list, 0, main);
        assertEquals(first.title, text(detail, R.id.tv_title));
        // getLastLoadData shows the page was built from HTML data containing the title, not loaded
        // from a URL.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadData().data.contains(first.title));
        final View page = detail.getWindow().getDecorView();
        click(detail, R.id.image_fav);
        // Waiting for the icon first and then checking the server ties each tap to one recorded
        // change.
        idleUntil("the favourite", () -> image(page, R.id.image_fav) == R.drawable.icon_favi_selected);
        assertTrue(server.news().get(0).favourites.contains(PHONE));
        click(detail, R.id.image_zan);
        idleUntil("the like", () -> image(page, R.id.image_zan) == R.drawable.icon_zan_selected);
        assertTrue(server.news().get(0).likes.contains(PHONE));
        // A second tap on the like icon takes the like back, and the server's likes drop PHONE.
        click(detail, R.id.image_zan);
        idleUntil("the like removed", () -> image(page, R.id.image_zan) == R.drawable.icon_zan_normal);
        assertEquals(false, server.news().get(0).likes.contains(PHONE));
        // The list follows the page.
        idleUntil("the list row", () -> image(list.getChildAt(0), R.id.image_fav) == R.drawable.icon_favi_selected);
        assertEquals(R.drawable.icon_zan_normal, image(list.getChildAt(0), R.id.image_zan));

        click(detail, R.id.image_fav);
        idleUntil("the list row", () -> image(list.getChildAt(0), R.id.image_fav) == R.drawable.icon_favi_normal);
        assertEquals(false, server.news().get(0).favourites.contains(PHONE));
    }

    @Test
    public void commentsArePostedLikedAndDeleted() throws Exception {
        MainActivity main = signIn();
        int newsId = server.news().get(0).id;
        // Feedback type "2" is a comment, so the page opens with one comment by someone else.
        byOther(newsId, "2", "Does it work for children?");
        final NewsDetailActivity detail = open(newsTab(main), 0, main);
        final ListView comments = (ListView) detail.findViewById(R.id.listview);
        idleUntil("the comments", () -> comments.getChildCount() == 1);
        View theirs = comments.getChildAt(0);
        assertEquals("Does it work for children?", text(theirs, R.id.tv_content));
        // The delete control is hidden on another account's comment; on the user's own comment it
        // is shown.
        assertEquals(View.GONE, theirs.findViewById(R.id.del_tv).getVisibility());

        // Liking and unliking someone's comment.
        theirs.findViewById(R.id.zz_iv).performClick();
        idleUntil("the comment liked", () -> text(comments.getChildAt(0), R.id.dzsl_tv).equals("1"));
        assertTrue(server.comments().get(0).likes.contains(PHONE));
        // The row is looked up again because the list may have rebuilt its child views after the
        // like.
        comments.getChildAt(0).findViewById(R.id.zz_iv).performClick();
        idleUntil("the like removed", () -> text(comments.getChildAt(0), R.id.dzsl_tv).equals("0"));
        assertEquals(0, server.comments().get(0).likes.size());

        // An empty comment is refused; a written one is posted and listed first, with a delete.
        detail.commentAction(null);
        // The popup is opened and confirmed with its text field still empty.
        detail.commentPopupWindow.getContentView().findViewById(R.id.btn_ok).performClick();
        idleUntil("the refusal", () -> detail.getString(R.string.post_comment_failed).equals(lastToast()));
        detail.commentAction(null);
        ((EditText) detail.commentPopupWindow.getContentView().findViewById(R.id.edit_comment)).setText("Yes, from age three.");
        detail.commentPopupWindow.getContentView().findViewById(R.id.btn_ok).performClick();
        // The new comment is listed at index 0, while the server appends it after the older one at
        // index 1.
        idleUntil("the new comment", () -> comments.getChildCount() == 2);
        assertEquals(detail.getString(R.string.post_comment_success), lastToast());
        View mine = comments.getChildAt(0);
        assertEquals("Yes, from age three.", text(mine, R.id.tv_content));
        assertEquals(PHONE, server.comments().get(1).account);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.del_tv).getVisibility());
        mine.findViewById(R.id.del_tv).performClick();
        // Both the server and the adapter must drop to one comment, and the one left is the other
        // account's.
        idleUntil("the comment deleted", () -> server.comments().size() == 1 && comments.getAdapter().getCount() == 1);
        assertEquals("Does it work for children?", server.comments().get(0).message);

        // The fk_tv entry leads to FeedbackActivity; next checks the class of the started screen.
        click(detail, R.id.fk_tv);
        next(detail, FeedbackActivity.class);
    }

    @Test
    public void favouritesListFollowsThePage() throws Exception {
        MainActivity main = signIn();
        // The token the sign-in stored in preferences, used to favourite through the API as this
        // user.
        String token = prefs().getUserToken();
        for (int i = 0; i < 2; i++) {
            // Feedback type "3" favourites the first two news items, so the favourites list starts
            // with two rows without any taps.
            apiPost(token, "ms/f", "messageFeedback", new JSONObject().put("messageId", server.news().get(i).id)
                    .put("feedbackType", "3").put("feedbackMessage", "").toString());
        }
        click(main, R.id.entry_fav);
        FavNewsActivity favs = next(main, FavNewsActivity.class);
        final ListView list = (ListView) favs.findViewById(R.id.listview);
        idleUntil("the favourites", () -> list.getChildCount() == 2);

        // Liked on its page: the row follows; unfavourited: the row goes.
        final NewsDetailActivity detail = open(list, 0, favs);
        click(detail, R.id.image_zan);
        // A like given on the page shows in the favourites row behind it.
        idleUntil("the row liked", () -> image(list.getChildAt(0), R.id.image_zan) == R.drawable.icon_zan_selected);
        click(detail, R.id.image_fav);
        // Unfavouriting removes the row, leaving the second news item at position 0.
        idleUntil("the row removed", () -> list.getChildCount() == 1);
        assertEquals(server.news().get(1).title, text(list.getChildAt(0), R.id.tv_title));
        NewsDetailActivity second = open(list, 0, favs);
        assertEquals(server.news().get(1).title, text(second, R.id.tv_title));
        click(second, R.id.image_fav);
        // After the last favourite goes, the list is empty and the tv_empty view is shown.
        idleUntil("the empty list", () -> favs.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }
}
