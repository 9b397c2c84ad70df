// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare.OnekeyShare). No sharing service
// is rebuilt: show() hands the title, text, link and image to the platform share chooser
// (Intent.ACTION_SEND). The chooser lists apps, not ShareSDK platforms, so hidden platforms and
// per-platform customizing do not apply.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.FileUriExposedException;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {

    private String title;
    private String text;
    private String titleUrl;
    private String url;
    private String site;
    private String siteUrl;
    private String imagePath;
    private ShareContentCustomizeCallback customizeCallback;
    private final List<String> hiddenPlatforms = new ArrayList<String>();

    /** No sign-in is done, so there is nothing to disable. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    public void show(Context context) {
        File image = TextUtils.isEmpty(imagePath) ? null : new File(imagePath);
        if (image != null && !image.isFile()) {
            image = null;
        }
        try {
            context.startActivity(chooser(context, image));
        } catch (FileUriExposedException e) {
            // The platform refuses file links to other apps: share without the image.
            context.startActivity(chooser(context, null));
        }
    }

    private Intent chooser(Context context, File image) {
        Intent send = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        // The link is folded into the one shared text (url first, then titleUrl, then siteUrl),
        // whereas ShareSDK passes url, titleUrl and siteUrl to each platform as fields of their
        // own.
        String body = join(text, link());
        if (body.length() == 0 && !TextUtils.isEmpty(title)) {
            body = title;
        }
        if (body.length() > 0) {
            send.putExtra(Intent.EXTRA_TEXT, body);
        }
        if (image != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        } else {
            send.setType("text/plain");
        }
        // The site name only becomes the chooser's title, and only when no title is set; in
        // ShareSDK it is the name of the sharing site shown with the content, on QZone.
        Intent chooser = Intent.createChooser(send, TextUtils.isEmpty(title) ? site : title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return chooser;
    }

    private String link() {
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        if (!TextUtils.isEmpty(titleUrl)) {
            return titleUrl;
        }
        return siteUrl;
    }

    private static String join(String text, String link) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            sb.append(text);
        }
        if (!TextUtils.isEmpty(link) && (text == null || !text.contains(link))) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(link);
        }
        return sb.toString();
    }
}
