/*
 * Holds JavaScript snippets that find video addresses in the loaded page, each prefixed with
 * javascript: so it can run as a javascript: URL in a web view. Every snippet reports back through
 * a global object named browser. It calls getVideoData with one address, getMultiVideoData with
 * the page address and a comma-joined list, or log with a short note. That object has to exist in
 * the page before a snippet runs, or the first call fails with a reference error. The snippets
 * differ in when they collect and where they look.
 */
package com.obralix.videodownloader.util;

public class VideoScripts {

    /**
     * Hooks every video on the page now, and again whenever the body's height changes, so players
     * added later by scripts are caught too. onElementHeightChange samples clientHeight every 200
     * ms and calls back on any change; the timer id kept on the element is cleared before
     * rescheduling, so one poll loop runs per element. Each hook turns off autoplay and replaces
     * onplaying, so repeated hooking never stacks handlers. On playback it reports the element's
     * src or, when that is null or empty, each source child whose type, or src when type is
     * absent, contains mp4.
     */
    public static String SCRIPT_HEIGHT_CHANGE_WATCH =
            "javascript:" +
                    "function onElementHeightChange(elm, callback) {\n" +
                    "    var lastHeight = elm.clientHeight, newHeight;\n" +
                    "    (function run() {\n" +
                    "        newHeight = elm.clientHeight;\n" +
                    "        if (lastHeight !== newHeight)\n" +
                    "            callback();\n" +
                    "        lastHeight = newHeight;\n" +
                    "\n" +
                    "        if (elm.onElementHeightChangeTimer)\n" +
                    "            clearTimeout(elm.onElementHeightChangeTimer);\n" +
                    "\n" +
                    "        elm.onElementHeightChangeTimer = setTimeout(run, 200);\n" +
                    "    })();\n" +
                    "}\n" +
                    "\n" +
                    "function clickOnVideo() {\n" +
                    "    var vid = document.getElementsByTagName(\"video\");\n" +
                    "    for (var i = 0; i < vid.length; i++) {\n" +
                    "        var item = vid.item(i);\n" +
                    "        item.autoplay=false;\n" +
                    "        item.onplaying = null;\n" +
                    "        item.onplaying = function () {\n" +
                    "            var link = this.src;\n" +
                    "            if (link === null || link === \"\") {\n" +
                    "                var sources = this.querySelectorAll(\"source\");\n" +
                    "                for (var j = 0; j < sources.length; j++) {\n" +
                    "                    var link = sources.item(j).src;\n" +
                    "                    var type = sources.item(j).getAttribute(\"type\");\n" +
                    "                    if ((type || link).includes(\"mp4\"))\n" +
                    "                        browser.getVideoData(link);\n" +
                    "                }\n" +
                    "            } else\n" +
                    "                browser.getVideoData(this.src);\n" +
                    "        };\n" +
                    "    }\n" +
                    "}\n" +
                    "\n" +
                    "    clickOnVideo()\n" +
                    "onElementHeightChange(document.body, function () {\n" +
                    "    browser.log(\"change height\");\n" +
                    "    clickOnVideo()\n" +
                    "});";

    /**
     * Hooks the videos present right now once, with no height watch, and logs novideo when the
     * page has none. It uses let and const, so each handler captures its own item. On playback it
     * reports the same way: the element's src, or the source children whose type or src mentions
     * mp4.
     */
    public static String SCRIPT_PLAY_HOOK =
            "javascript:" +
                    "function clickOnVideo() {\n" +
                    "    const vid = document.getElementsByTagName(\"video\");\n" +
                    "    if (vid === null || vid.length === 0)\n" +
                    "        browser.log(\"novideo\");\n" +
                    "    else\n" +
                    "        for (let i = 0; i < vid.length; i++) {\n" +
                    "            let item = vid.item(i);\n" +
                    "            item.autoplay=false;\n" +
                    "            item.onplaying = null;\n" +
                    "            item.onplaying = function () {\n" +
                    "                const link = item.src;\n" +
                    "                if (link === null || link === \"\") {\n" +
                    "                    const sources = item.querySelectorAll(\"source\");\n" +
                    "                    for (let j = 0; j < sources.length; j++) {\n" +
                    "                        const urlSource = sources.item(j).src;\n" +
                    "                        const type = sources.item(j).getAttribute(\"type\");\n" +
                    "                        if ((type || urlSource).includes(\"mp4\"))\n" +
                    "                         browser.getVideoData(urlSource);\n" +
                    "                    }\n" +
                    "                } else {\n" +
                    "                     browser.getVideoData(link);\n" +
                    "                }\n" +
                    "            };\n" +
                    "        }\n" +
                    "}\n" +
                    "\n" +
                    "clickOnVideo();";
    /**
     * Same hook written with var only, for engines without let and const. Because var item is
     * shared by the whole function, every handler would see the last video, so the handler reads
     * this, which is the element that fired the event.
     */
    public static String SCRIPT_PLAY_HOOK_ES5 =
            "javascript:" +
                    "function clickOnVideo() {\n" +
                    "    var vid = document.getElementsByTagName(\"video\");\n" +
                    "    if (vid === null || vid.length === 0)\n" +
                    "        browser.log(\"novideo\");\n" +
                    "    else\n" +
                    "        for (var i = 0; i < vid.length; i++) {\n" +
                    "            var item = vid.item(i);\n" +
                    "            item.autoplay=false;\n" +
                    "            item.onplaying = null;\n" +
                    "            item.onplaying = function () {\n" +
                    "                var link = this.src;\n" +
                    "                if (link === null || link === \"\") {\n" +
                    "                    var sources = this.querySelectorAll(\"source\");\n" +
                    "                    for (var j = 0; j < sources.length; j++) {\n" +
                    "                        var link = sources.item(j).src;\n" +
                    "                        var type = sources.item(j).getAttribute(\"type\");\n" +
                    "                        if ((type || link).includes(\"mp4\"))\n" +
                    "                         browser.getVideoData(link);\n" +
                    "                    }\n" +
                    "                } else {\n" +
                    "                     browser.getVideoData(link);\n" +
                    "                }\n" +
                    "            };\n" +
                    "        }\n" +
                    "}\n" +
                    "\n" +
                    "clickOnVideo();";

    /**
     * Runs at top level without a wrapper function and adds a playing listener with
     * addEventListener instead of assigning onplaying, so existing handlers on the element stay in
     * place. Autoplay is left as it is, and when src is null or empty every source child is
     * reported, with no mp4 check.
     */
    public static String SCRIPT_PLAY_EVENT_LISTENER =
            "javascript: " +
                    "   var vid = document.getElementsByTagName(\"video\");\n" +
                    "    if (vid === null || vid.length === 0)\n" +
                    "        browser.log(\"novideo\");\n" +
                    "    else\n" +
                    "        for (var i = 0; i < vid.length; i++) {\n" +
                    "            var item = vid.item(i);\n" +
                    "            function video_playing() {" +
                    "                var link = this.src;\n" +
                    "                if (link === null || link === \"\") {\n" +
                    "                    var sources = this.querySelectorAll(\"source\");\n" +
                    "                    for (var j = 0; j < sources.length; j++) {\n" +
                    "                        var link = sources.item(j).src;\n" +
                    "                        var type = sources.item(j).getAttribute(\"type\");\n" +
                    "                         browser.getVideoData(link);\n" +
                    "                    }\n" +
                    "                } else {\n" +
                    "                     browser.getVideoData(link);\n" +
                    "                }\n" +
                    "              }" +
                    "              item.addEventListener('playing', video_playing);" +
                    "            }";

    /**
     * Reports each video's src property at once, without waiting for playback and without looking
     * at source children.
     */
    public static String SCRIPT_GET_VIDEO_SRC =
            "javascript:" +
                    "function clickOnVideo() {\n" +
                    "    var vid = document.getElementsByTagName(\"video\");\n" +
                    "    if (vid === null || vid.length === 0)\n" +
                    "        browser.log(\"novideo\");\n" +
                    "    else\n" +
                    "        for (var i = 0; i < vid.length; i++) {\n" +
                    "            var item = vid.item(i);\n" +
                    "            browser.getVideoData(item.src);\n" +
                    "        }\n" +
                    "}\n" +
                    "\n" +
                    "clickOnVideo();";

    /**
     * Reads the content of the og:video:secure_url meta tag and reports it. Without that tag,
     * querySelector returns null, getAttribute then throws, and the catch swallows the error, so
     * nothing is reported.
     */
    public static String SCRIPT_OG_VIDEO_META =
        "javascript:" +
                "function clickOnVideo() {" +
                "try" +
                "{" +
                "var videoLink = document.querySelector(\"meta[property='og:video:secure_url']\");" +
                "var video_url = videoLink.getAttribute(\"content\");" +
                "browser.getVideoData(video_url);" +
                "}" +
                "catch(e){}" +
                "}" +
                "clickOnVideo();";

    /**
     * Takes the src attribute of the last video element on the page. It then sets an onclick
     * attribute on the parent of every anchor with role button, so a click there reports that
     * address, placed inside single quotes in the handler text. The index of each rewired link is
     * written to the console, and any error is caught without a report.
     */
    public static String SCRIPT_ROLE_BUTTON_LINKS =
            "javascript:" +
                    "function clickOnVideo() {" +
                    "var videoLink;" +
                    "try{" +
                        "var items = document.getElementsByTagName(\"video\");" +
                        "for (i = 0; i < items.length; i++) {" +
                            "videoLink = items[i].getAttribute(\"src\");" +
                            "var classValueName = items[i].getAttribute(\"class\");" +
                        "}" +
                        "" +
                        "var links = document.getElementsByTagName(\"a\");" +
                        "for (i = 0; i < links.length; i++) {" +
                            "if (links[i].getAttribute(\"role\") == \"button\"){" +
                                "console.log('links[i].getAttribute: '+i);" +
                                "links[i].parentNode.setAttribute('onclick', \"browser.getVideoData(\'\"+videoLink+\"\')\");" +
                            "}" +
                        "}" +
                    "}" +
                    "catch(e){}" +
                    "}" +
                    "clickOnVideo();";

    /**
     * Collects addresses from all videos at once, without waiting for playback: the src when set,
     * otherwise the source children whose type or src mentions mp4. The list is sent in one
     * getMultiVideoData call together with the page address. urls.toString joins entries with
     * commas, so two videos a and b arrive as "a,b". When there are no videos nothing is sent and
     * only novideo is logged.
     */
    public static String SCRIPT_COLLECT_MP4_URLS =
            "javascript:" +
                  "function clickOnVideo() {\n" +
                  "    const vid = document.getElementsByTagName(\"video\");\n" +
                  "    let urls = [];\n" +
                  "    if (vid === null || vid.length === 0)\n" +
                  "        browser.log(\"novideo\");\n" +
                  "    else {\n" +
                  "        for (let i = 0; i < vid.length; i++) {\n" +
                  "            let item = vid.item(i);\n" +
                  "                let link = item.src;\n" +
                  "                if (link === null || link === \"\") {\n" +
                  "                    let sources = item.querySelectorAll(\"source\");\n" +
                  "                    for (let j = 0; j < sources.length; j++) {\n" +
                  "                        let sourceLink = sources.item(j).src;\n" +
                  "                        let type = sources.item(j).getAttribute(\"type\");\n" +
                  "                        if ((type || sourceLink).includes(\"mp4\")){\n" +
                  "                          urls.push(sourceLink);\n" +
                  "                         }\n" +
                  "                    }\n" +
                  "                } else {\n" +
                  "                          urls.push(link);\n" +
                  "                }\n" +
                  "             }\n" +
                  "           browser.getMultiVideoData(document.location.href,urls.toString());\n" +
                  "        }\n" +
                  "}\n" +
                  "\n" +
                  "clickOnVideo();";

    /**
     * Same collection with var in place of let and const. Since item is read directly in the loop
     * body rather than in a later callback, the shared var scope does not change the result.
     */
    public static String SCRIPT_COLLECT_MP4_URLS_ES5 =
            "javascript:" +
                    "function clickOnVideo() {\n" +
                    "    var vid = document.getElementsByTagName(\"video\");\n" +
                    "    var urls = [];\n" +
                    "    if (vid === null || vid.length === 0)\n" +
                    "        browser.log(\"novideo\");\n" +
                    "    else {\n" +
                    "        for (var i = 0; i < vid.length; i++) {\n" +
                    "            var item = vid.item(i);\n" +
                    "                var link = item.src;\n" +
                    "                if (link === null || link === \"\") {\n" +
                    "                    var sources = item.querySelectorAll(\"source\");\n" +
                    "                    for (var j = 0; j < sources.length; j++) {\n" +
                    "                        var link = sources.item(j).src;\n" +
                    "                        var type = sources.item(j).getAttribute(\"type\");\n" +
                    "                        if ((type || link).includes(\"mp4\")){\n" +
                    "                          urls.push(link);\n" +
                    "                         }\n" +
                    "                    }\n" +
                    "                } else {\n" +
                    "                          urls.push(link);\n" +
                    "                }\n" +
                    "             }\n" +
                    "           browser.getMultiVideoData(document.location.href,urls.toString());\n" +
                    "        }\n" +
                    "}\n" +
                    "\n" +
                    "clickOnVideo();";

    /**
     * Reports the src attribute of each video element whose own type attribute is exactly
     * video/mp4. A type set on source children is not checked, and errors are caught and ignored.
     */
    public static String SCRIPT_MP4_TYPE_CHECK =
            "javascript:" +
                    "function clickOnVideo() {" +
                    "try{" +

                        "var items = document.getElementsByTagName(\"video\");" +
                        "for (i = 0; i < items.length; i++) {" +
                            "if (items[ i ].getAttribute(\"type\") == \"video/mp4\"){" +
                                "var videoLink = items[i].getAttribute(\"src\");" +
                                "browser.getVideoData(videoLink);" +
                            "}" +
                        "}" +
                    "}" +
                "catch(e){}"+
                    "}" +
                    "clickOnVideo();";

}
