/*
 * A central static store for the game's resource sheets and text pages, filled in three stages by
 * loadStage. Stage 0 opens the raw sheet and builds every text pager from its numbered frames.
 * Stage 1 opens four sprite sheets. Stage 2 opens the role cache, the sheet shared through
 * Frame.rawBin and four more sheets. Each field stays null until its stage has run without failing
 * before reaching it, so callers must load a stage before reading its fields. Stage 0 must run
 * first so that loadPropTexts and loadSkillTexts can find rawSheet.
 */
package game.screen;

import app.audio.TextPager;
import app.bin.BinFile;
import app.frame.Frame;
import app.frame.FrameCache;

public final class GameAssets {
    public static FrameCache roleData;
    public static BinFile effectSheet;
    public static BinFile propSheet;
    public static BinFile mapSheet;
    public static BinFile uiSheet;
    public static BinFile backgroundSheet;
    public static BinFile chooseSheet;
    public static BinFile headSheet;
    public static BinFile cardSheet;
    /**
     * Opened in stage 0 and read only through openFrame. Frames 0 to 6 feed the single pages, and
     * frames 7 to 14 feed the speech tables.
     */
    private static BinFile rawSheet;

    public static TextPager propTexts;
    public static TextPager skillTexts;
    /**
     * Eight pagers filled by stage 0; entry i holds frame i + 7.
     */
    public static TextPager[] speechTables;
    public static TextPager introPage;
    public static TextPager rulesPage;
    public static TextPager keysPage;
    public static TextPager aboutPage;
    public static TextPager servicePage;

    public static final String[] actionLabels = {
            "\u4f7f\u7528", "\u8d2d\u4e70"
    };

    /**
     * roomNames and roomDescriptions each hold four entries.
     */
    public static final String[] roomNames = {
            "\u83dc\u9e1f\u573a", "\u4e13\u4e1a\u573a", "\u9ad8\u624b\u573a", "\u5927\u5e08\u573a"
    };

    public static final String[] roomDescriptions = {
            "\u76f8\u5f53\u4e8e\u521d\u7ea7\u96be\u5ea6\uff0c\u6bcf\u5c40\u6bd4\u8d5b\u82b1\u8d391\u5143\u5b9d\u62a5\u540d\u8d39\uff0c\u83b7\u80dc\u4f1a\u83b7\u5f97\u8f83\u5c11\u5956\u52b1\uff0c\u5e76\u6709\u5f00\u5b9d\u7bb1\u8bbe\u5b9a\u3002",
            "\u76f8\u5f53\u4e8e\u4e2d\u7ea7\u96be\u5ea6\uff0c\u6bcf\u5c40\u6bd4\u8d5b\u82b1\u8d3910\u5143\u5b9d\u62a5\u540d\u8d39\uff0c\u83b7\u80dc\u4f1a\u83b7\u5f97\u8f83\u591a\u5956\u52b1\uff0c\u5e76\u6709\u5f00\u5b9d\u7bb1\u8bbe\u5b9a\u3002",
            "\u76f8\u5f53\u4e8e\u9ad8\u7ea7\u96be\u5ea6\uff0c\u6bcf\u5c40\u6bd4\u8d5b\u82b1\u8d39100\u5143\u5b9d\u62a5\u540d\u8d39\uff0c\u83b7\u80dc\u4f1a\u83b7\u5f97\u5927\u91cf\u5956\u52b1\uff0c\u5e76\u6709\u5f00\u5b9d\u7bb1\u8bbe\u5b9a\u3002",
            "\u76f8\u5f53\u4e8e\u6700\u9ad8\u96be\u5ea6\uff0c\u6bcf\u5c40\u6bd4\u8d5b\u82b1\u8d391000\u5143\u5b9d\u62a5\u540d\u8d39\uff0c\u83b7\u80dc\u4f1a\u83b7\u5f97\u6781\u591a\u5956\u52b1\uff0c\u5e76\u6709\u5f00\u5b9d\u7bb1\u8bbe\u5b9a\u3002"
    };

    /**
     * Five entries; the last four are the same strings as suitOnlyNames in the static block, with
     * one extra entry in front.
     */
    public static final String[] suitNames = {
            "\u65e0\u4e3b", "\u65b9\u5757", "\u6885\u82b1", "\u7ea2\u6843", "\u9ed1\u6843"
    };

    // Loads one group of resources; each stage swallows its own errors.
    public static void loadStage(int stage) {
        try {
            switch (stage) {
                case 0: {
                    // A new raw sheet is opened on every stage 0 call, even when every pager below
                    // already exists. Each pager is guarded by its own null check, not the stage
                    // as a whole.
                    rawSheet = new BinFile("raw", 0, 0);
                    rawSheet.closeStream();
                    loadPropTexts();
                    loadSkillTexts();
                    // The inner catch stops a failing speech frame from skipping the pages below.
                    // After a failure the array stays set, and entries past the failing one stay
                    // null. The null check then stops a later call from trying again.
                    if (speechTables == null) {
                        try {
                            speechTables = new TextPager[8];
                            for (int i = 0; i < speechTables.length; i++) {
                                speechTables[i] = new TextPager();
                                // Frame numbers run from 7 to 14: i = 0 reads frame 7, and i = 7
                                // reads frame 14.
                                speechTables[i].loadText(rawSheet.openFrame(i + 7));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // The five pages share the same colour, reflow and scrollbar settings and
                    // differ only in frame number. An exception here reaches the outer catch, so
                    // the pages after the failing one stay null until stage 0 runs again.
                    if (introPage == null) {
                        introPage = new TextPager();
                        introPage.loadText(rawSheet.openFrame(4));
                        introPage.setColors(0, 0xff0000);
                        introPage.reflow(270, 130, '\\');
                        introPage.hideScrollbar(0);
                    }
                    if (rulesPage == null) {
                        rulesPage = new TextPager();
                        rulesPage.loadText(rawSheet.openFrame(2));
                        rulesPage.setColors(0, 0xff0000);
                        rulesPage.reflow(270, 130, '\\');
                        rulesPage.hideScrollbar(0);
                    }
                    if (keysPage == null) {
                        keysPage = new TextPager();
                        keysPage.loadText(rawSheet.openFrame(1));
                        keysPage.setColors(0, 0xff0000);
                        keysPage.reflow(270, 130, '\\');
                        keysPage.hideScrollbar(0);
                    }
                    if (aboutPage == null) {
                        aboutPage = new TextPager();
                        aboutPage.loadText(rawSheet.openFrame(0));
                        aboutPage.setColors(0, 0xff0000);
                        aboutPage.reflow(270, 130, '\\');
                        aboutPage.hideScrollbar(0);
                    }
                    if (servicePage == null) {
                        servicePage = new TextPager();
                        servicePage.loadText(rawSheet.openFrame(5));
                        servicePage.setColors(0, 0xff0000);
                        servicePage.reflow(270, 130, '\\');
                        servicePage.hideScrollbar(0);
                    }
                    break;
                }
                case 1: {
                    // If any constructor throws, the sheets after it keep their previous values,
                    // which are null on a first call.
                    effectSheet = new BinFile("eff", 30, 8);
                    effectSheet.closeStream();
                    propSheet = new BinFile("prop", 21, 10);
                    propSheet.closeStream();
                    mapSheet = new BinFile("map", 9, 5);
                    mapSheet.closeStream();
                    uiSheet = new BinFile("ui", 60, 20);
                    uiSheet.closeStream();
                    break;
                }
                case 2: {
                    roleData = new FrameCache("roledata", 107);
                    // Frame.rawBin is a static field of Frame, so this assignment replaces the
                    // sheet for every user of Frame.
                    Frame.rawBin = new BinFile("new", 292, 73);
                    Frame.rawBin.closeStream();
                    backgroundSheet = new BinFile("bg", 16, 8);
                    backgroundSheet.closeStream();
                    cardSheet = new BinFile("pai", 11, 11);
                    cardSheet.closeStream();
                    chooseSheet = new BinFile("choose", 14, 10);
                    chooseSheet.closeStream();
                    headSheet = new BinFile("head", 8, 5);
                    headSheet.closeStream();
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads frame 3 of rawSheet, so stage 0 must have opened the sheet first; otherwise the call
     * on a null rawSheet throws and the error is swallowed. The pager is assigned before its text
     * loads, so after a failure propTexts is non-null and later calls return at once without
     * another attempt.
     */
    public static void loadPropTexts() {
        if (propTexts == null) {
            try {
                propTexts = new TextPager();
                propTexts.loadText(rawSheet.openFrame(3));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Follows the same pattern as loadPropTexts but uses frame 6; a failed load likewise leaves
     * skillTexts set, and it is not retried.
     */
    public static void loadSkillTexts() {
        if (skillTexts == null) {
            try {
                skillTexts = new TextPager();
                skillTexts.loadText(rawSheet.openFrame(6));
            } catch (Exception ignored) {
            }
        }
    }

    // Text tables built at class load but not kept anywhere.
    static {
        String[] menuNames = {
                "\u660e\u661f\u6559\u5b66", "\u5f00\u5fc3\u519c\u573a", "\u81ea\u7531\u5bf9\u6218",
                "\u7cfb\u7edf\u8bbe\u7f6e", "\u5e2e\u52a9\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"
        };

        String[] ruleNames = {
                "\u5141\u8bb8\u81ea\u53cd", "\u5141\u8bb8\u5bf9\u5bb6\u4fdd",
                "2\u4e3a\u5e38\u4e3b", "\u5141\u8bb8\u53cd\u65e0\u5c06"
        };

        String[] seatNames = {
                "\u672c\u5bb6", "\u4e0b\u5bb6", "\u5bf9\u5bb6", "\u4e0a\u5bb6"
        };

        String[] placeNames = {
                "\u5bf9\u6218\u5e7f\u573a", "\u4ea4\u6613\u5927\u5385",
                "\u5347\u7ea7\u4e2d\u5fc3", "\u660e\u661f\u4f11\u606f\u5ba4"
        };

        String[] suitOnlyNames = {
                "\u65b9\u5757", "\u6885\u82b1", "\u7ea2\u6843", "\u9ed1\u6843"
        };

        String[] partnerSeatNames = {
                "\u4e0b\u5bb6", "\u5bf9\u5bb6", "\u4e0a\u5bb6"
        };

        String[] tipTexts = {
                "\u8bf7\u6309\u5de6\u53f3\u952e\u9009\u62e9\u724c\u3002",
                "\u4e0a\u952e\u9009\u5b9a\u724c\uff0c\u4e0b\u952e\u53d6\u6d88\u724c\uff0c\u6309\u4e2d\u952e\u51fa\u724c\u3002",
                "\u5982\u679c\u60f3\u5168\u89c8\u624b\u724c\uff0c\u8bf7\u6309\u4f4f\u4e0b\u952e\u62168\u952e\u3002",
                "\u5149\u6807\u4f1a\u667a\u80fd\u843d\u5728\u53ef\u51fa\u82b1\u8272\u724c\u7684\u533a\u57df\u5185\u3002\u8bf7\u63091\u952e\u548c3\u952e\uff0c\u53ef\u5c06\u5149\u6807\u5feb\u901f\u8df3\u5230\u4e0b\u4e2a\u82b1\u8272\u7684\u9996\u5f20\u724c\u4e0a\u3002"
        };
    }
}
