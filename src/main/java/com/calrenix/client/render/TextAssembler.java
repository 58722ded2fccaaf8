package com.calrenix.client.render;

import com.calrenix.CalreNix;
import com.calrenix.config.TranslatorSettings;
import com.calrenix.translation.TranslationService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Per-frame label assembler with PARAGRAPH-level block translation.
 *
 * Every string/sequence call records a segment. At end of frame the segments
 * are grouped into lines (same y, small horizontal gap). Lines in vertical
 * proximity are then grouped into PARAGRAPHS. The paragraph is translated AS A
 * WHOLE with the long-text backend and the result is split back onto the SAME
 * rows with its own word-wrap, so the original height is kept. Subsequent
 * frames swap instantly via lookup; ambiguous or untracked texts are not
 * swapped. Width fitting is done in TextInterceptor.
 */
@Mod.EventBusSubscriber(modid = CalreNix.MOD_ID, value = Dist.CLIENT)
public final class TextAssembler {

    /** Cap on segments collected per frame (avoids growing cost). */
    private static final int MAX_SEGMENTS_PER_FRAME = 3000;
    /** Approx height of one text line. */
    private static final float LINE_HEIGHT = 9.0F;
    /** Max gap between line tops to still belong to the same paragraph. */
    private static final float MAX_LINE_GAP = 16.0F;

    private record Seg(String text, float x, float y, float width, float scaleX,
                       Font font, String modId) {}

    /** Role a segment plays in a swap: the original line of its PARAGRAPH, whether it draws, and the row box. */
    private record Role(String original, String precomputed, boolean first, float minX, float maxX, float y,
                        boolean forceShrink) {
        Role(String original, String precomputed, boolean first, float minX, float maxX, float y) {
            this(original, precomputed, first, minX, maxX, y, false);
        }
    }

    /**
     * Compared by identity. Marks text drawn at more than one place, so process never swaps it by
     * text alone.
     */
    private static final Role AMBIGUOUS = new Role("", null, false, 0, 0, 0);

    private record Line(String joined, float minX, float maxX, float y, float scaleX,
                        Font font, String modId, List<Seg> segs) {}

    private static List<Seg> frameSegments = new ArrayList<>();

    private static Map<String, Role> lookupExact = new HashMap<>();
    private static Map<String, Role> lookupByText = new HashMap<>();

    /** Lines assembled on the last frame (for tooltip block detection). */
    private static List<Line> assembledLines = List.of();

    private TextAssembler() {}

    /**
     * Called on EVERY intercepted draw. Records the segment (so block grouping
     * keeps working even while translation is paused) and, when allowed, returns
     * the swap info. Returns null when there is no translation to swap in; the
     * segment was already recorded, so the block is assembled at end of frame.
     */
    public static Swap process(Font font, String text, float poseX, float y, float localWidth,
                               float scaleX, String modId, boolean allowSwap) {
        // Segments past the cap get no role, so they are not swapped on the next frame.
        if (frameSegments.size() < MAX_SEGMENTS_PER_FRAME) {
            frameSegments.add(new Seg(text, poseX, y, localWidth, scaleX, font, modId));
        }
        if (!allowSwap) return null;

        // The exact position is tried first. By-text lookup catches the same text when its rounded
        // position moved since the last frame.
        Role role = lookupExact.get(exactKey(text, poseX, y));
        if (role == null) role = lookupByText.get(text);
        if (role == null || role == AMBIGUOUS) return null;

        // Plain lines carry no precomputed text and are translated per call. Paragraph rows carry
        // their slice of the wrapped block.
        String precomputed = role.precomputed() != null
                ? role.precomputed()
                : TranslationService.translate(role.original(), TranslatorSettings.get().targetLanguage, modId);
        if (precomputed.equals(role.original())) return null; // nothing to gain

        // Only the row's first segment draws the whole row text. The other segments draw nothing,
        // so the row text is not drawn twice.
        if (!role.first()) return new Swap("", 0, false);
        // The first segment of the row draws the whole row text across the row box.
        return new Swap(precomputed, role.maxX() - role.minX(), role.forceShrink());
    }

    /** Result of a PER-FRAME swap: what to draw and its target screen width. */
    public record Swap(String line, float availableScreenWidth, boolean forceShrink) {}

    /** The frame ends with the render tick's END phase. */
    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase == TickEvent.Phase.END) finishFrame();
    }

    /** End of frame: assemble lines, then paragraphs, prepare the next-frame translation. */
    public static void finishFrame() {
        // An empty frame clears the lookups once. Later empty frames skip the reallocation.
        if (frameSegments.isEmpty()) {
            if (!lookupExact.isEmpty()) {
                lookupExact = new HashMap<>();
                lookupByText = new HashMap<>();
                assembledLines = List.of();
            }
            return;
        }

        Map<Integer, List<Seg>> rows = new HashMap<>();
        for (Seg s : frameSegments) {
            // Rows are bucketed at half-pixel steps: y 10.1 and 10.2 both map to 20, but 10.3 maps
            // to 21 and lands in another row.
            rows.computeIfAbsent(Math.round(s.y() * 2), k -> new ArrayList<>()).add(s);
        }

        Map<String, Role> newExact = new HashMap<>();
        Map<String, Role> newByText = new HashMap<>();
        List<Line> newLines = new ArrayList<>();

        for (List<Seg> row : rows.values()) {
            row.sort((a, b) -> Float.compare(a.x(), b.x()));
            int start = 0;
            // Runs to i == size so the last group is flushed too.
            for (int i = 1; i <= row.size(); i++) {
                boolean breakHere = i == row.size() || !adjacent(row.get(i - 1), row.get(i));
                if (breakHere) {
                    registerGroup(row.subList(start, i), newExact, newByText, newLines);
                    start = i;
                }
            }
        }

        if (TranslatorSettings.get().wrapParagraphs) {
            assembleParagraphs(newLines, newExact, newByText);
        }

        // Maps are replaced whole. Draws during the next frame read this frame's result, never a
        // half-built map.
        lookupExact = newExact;
        lookupByText = newByText;
        assembledLines = newLines;
        frameSegments = new ArrayList<>();
    }

    /** Groups vertically close lines into paragraphs and translates each as a block. */
    private static void assembleParagraphs(List<Line> lines, Map<String, Role> exact, Map<String, Role> byText) {
        List<Line> sorted = new ArrayList<>(lines);
        sorted.sort(Comparator.comparingDouble(Line::y));

        List<List<Line>> paragraphs = new ArrayList<>();
        List<Line> current = new ArrayList<>();
        float prevY = 0;
        float paraMinX = 0;
        float paraMaxX = 0;
        for (Line l : sorted) {
            // The gap is measured from the previous line, not the paragraph top. Horizontal
            // overlap is checked against the whole paragraph span with 4 px slack. A line that
            // does not join closes the current paragraph.
            boolean joins = !current.isEmpty()
                    && l.y() - prevY <= MAX_LINE_GAP
                    && l.maxX() >= paraMinX - 4
                    && l.minX() <= paraMaxX + 4;
            if (joins) {
                current.add(l);
                paraMinX = Math.min(paraMinX, l.minX());
                paraMaxX = Math.max(paraMaxX, l.maxX());
                prevY = l.y();
            } else {
                if (!current.isEmpty()) paragraphs.add(current);
                current = new ArrayList<>();
                current.add(l);
                paraMinX = l.minX();
                paraMaxX = l.maxX();
                prevY = l.y();
            }
        }
        if (!current.isEmpty()) paragraphs.add(current);

        for (List<Line> p : paragraphs) {
            // Single-line paragraphs keep the role registerGroup gave them.
            if (p.size() < 2) continue; // single-line paragraphs use the normal path
            wrapParagraph(p, exact, byText);
        }
    }

    private static final Set<String> LOGGED_PARAGRAPH_VARIANTS = new HashSet<>();
    private static final Set<String> LOGGED_PARAGRAPH_RESULTS = new HashSet<>();
    private static int loggedVariantCount = 0;
    private static final String VOWELS = "aeiouAEIOUáàâãäéèêëíìîïóòôõöúùûüÁÀÂÃÄÉÈÊËÍÌÎÏÓÒÔÕÖÚÙÛÜ";

    /** Translates a whole paragraph at once; distributes the result over the SAME rows. */
    private static void wrapParagraph(List<Line> rows, Map<String, Role> exact, Map<String, Role> byText) {
        StringBuilder joined = new StringBuilder();
        for (Line l : rows) {
            if (joined.length() > 0) joined.append(' ');
            joined.append(l.joined());
        }
        String original = joined.toString();

        // The row count and first and last y are part of the key, so the same text at another
        // place is logged again.
        String variantKey = rows.size() + "|" + rows.get(0).y() + "|" + rows.get(rows.size() - 1).y() + "|" + original;
        if (LOGGED_PARAGRAPH_VARIANTS.add(variantKey)) {
            loggedVariantCount++;
            CalreNix.LOGGER.info("[CalreNix-DEBUG] paragraph variant #{}: rows={} y={}..{} mod={} text=\"{}\"",
                    loggedVariantCount, rows.size(), rows.get(0).y(),
                    rows.get(rows.size() - 1).y(), rows.get(0).modId(), original);
        }
        String translated = TranslationService.translateLong(original, TranslatorSettings.get().targetLanguage, rows.get(0).modId());

        if (!translated.equals(original)) {
            if (LOGGED_PARAGRAPH_RESULTS.add(variantKey)) {
                CalreNix.LOGGER.info("[CalreNix-DEBUG] variant -> translated \"{}\"", translated);
            }
        }

        // Holding sets precomputed to the row's own text. process then sees no change and draws
        // the original, instead of translating each paragraph row by itself while the block is
        // pending.
        if (translated.equals(original)) {
            // translation not ready yet — keep original lines, still register exact/byText
            for (Line l : rows) holdOriginal(l, exact, byText);
            return;
        }

        Font font = rows.get(0).font();
        // Word-wrap target = width of the widest original row, in local coords.
        float wrapTarget = 0;
        for (Line l : rows) {
            // The wrap width is in local units. A row spanning 200 screen px at scaleX 2 gives
            // 100. The clamp keeps a zero scale from dividing by zero.
            float scale = Math.max(Math.abs(l.scaleX()), 0.0001F);
            wrapTarget = Math.max(wrapTarget, (l.maxX() - l.minX()) / scale);
        }
        List<String> wrapped = wrapWords(font, translated, wrapTarget);

        // Assign over the ORIGINAL rows. Overflow (more wrapped lines than rows)
        // goes onto the last row — height stays bounded; that row is shrunk to fit.
        int n = rows.size();
        // Example: 3 rows and 5 wrapped lines. Rows 0 and 1 get lines 0 and 1, and row 2 gets
        // lines 2 to 4 joined with spaces and is force-shrunk. With fewer wrapped lines than rows,
        // the rest get "" and draw nothing.
        boolean overflow = wrapped.size() > n;
        List<String> rowTexts = new ArrayList<>(n);
        if (!overflow) {
            for (int i = 0; i < n; i++) rowTexts.add(i < wrapped.size() ? wrapped.get(i) : "");
        } else {
            for (int i = 0; i < n - 1; i++) rowTexts.add(wrapped.get(i));
            StringBuilder rest = new StringBuilder();
            for (int i = n - 1; i < wrapped.size(); i++) {
                if (rest.length() > 0) rest.append(' ');
                rest.append(wrapped.get(i));
            }
            rowTexts.add(rest.toString());
        }
        for (int i = 0; i < n; i++) {
            boolean lastOverflowRow = overflow && i == n - 1;
            applyRowOverride(rows.get(i), rowTexts.get(i), exact, byText, lastOverflowRow);
        }
    }

    /** Greedy word-wrap by word; splits an over-large word with a hyphen, preferring a cut after a vowel. */
    private static List<String> wrapWords(Font font, String text, float maxWidth) {
        List<String> lines = new ArrayList<>();
        String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            lines.add("");
            return lines;
        }
        // No width budget: can't wrap — one line.
        if (maxWidth <= 0) {
            lines.add(trimmed);
            return lines;
        }
        String[] words = trimmed.split("\\s+");
        StringBuilder cur = new StringBuilder();
        for (String word : words) {
            String remaining = word;
            while (!remaining.isEmpty()) {
                String candidate = cur.length() == 0 ? remaining : cur + " " + remaining;
                if (font.m_92895_(candidate) <= maxWidth) {
                    cur = new StringBuilder(candidate);
                    remaining = "";
                } else if (cur.length() > 0) {
                    // Flush the line and retry the same word on an empty one.
                    lines.add(cur.toString());
                    cur = new StringBuilder();
                } else {
                    // Nothing else is on this line. Split the word, or if not even one character
                    // plus hyphen fits, place it whole and let it overflow.
                    String head = hyphenate(font, remaining, maxWidth);
                    if (head.isEmpty()) {
                        cur = new StringBuilder(remaining);
                        remaining = "";
                    } else {
                        lines.add(head + "-");
                        remaining = remaining.substring(head.length());
                    }
                }
            }
        }
        if (cur.length() > 0) lines.add(cur.toString());
        return lines;
    }

    private static String hyphenate(Font font, String word, float maxWidth) {
        int cut = 0;
        int best = 0;
        // Prefixes stop one short of the word, so a split always leaves at least one character.
        // The longest fitting prefix ending in a VOWELS character is preferred over the longest
        // fitting prefix overall.
        for (int i = 1; i < word.length(); i++) {
            if (font.m_92895_(word.substring(0, i) + "-") > maxWidth) break;
            cut = i;
            if (VOWELS.indexOf(word.charAt(i - 1)) >= 0) best = i;
        }
        if (best > 0) cut = best;
        return cut > 0 ? word.substring(0, cut) : "";
    }

    /** Maps text to the role unless it is already marked ambiguous. */
    private static void putByTextUnlessAmbiguous(Map<String, Role> byText, String text, Role role) {
        Role existing = byText.get(text);
        // Non-ambiguous entries are overwritten, so a paragraph row's role replaces the line role.
        if (existing == AMBIGUOUS) return;
        byText.put(text, role);
    }

    /** Keeps the original lines of a paragraph that has no translation yet. */
    private static void holdOriginal(Line line, Map<String, Role> exact, Map<String, Role> byText) {
        List<Seg> segs = line.segs();
        for (int i = 0; i < segs.size(); i++) {
            Seg s = segs.get(i);
            Role role = new Role(line.joined(), line.joined(), i == 0, line.minX(), line.maxX(), line.y());
            exact.put(exactKey(s.text(), s.x(), s.y()), role);
            putByTextUnlessAmbiguous(byText, s.text(), role);
        }
    }

    private static void applyRowOverride(Line line, String text, Map<String, Role> exact, Map<String, Role> byText, boolean forceShrink) {
        List<Seg> segs = line.segs();
        for (int i = 0; i < segs.size(); i++) {
            Seg s = segs.get(i);
            Role r = new Role(line.joined(), text, i == 0, line.minX(), line.maxX(), line.y(), forceShrink);
            exact.put(exactKey(s.text(), s.x(), s.y()), r);
            putByTextUnlessAmbiguous(byText, s.text(), r);
        }
    }

    /**
     * Text of the paragraph whose line is near the pointer (tooltip / hover), or
     * null if nothing qualifies. Uses the lines assembled on the last frame.
     */
    public static String blockAt(float mouseX, float mouseY) {
        Line hit = null;
        float bestDist = Float.MAX_VALUE;
        for (Line l : assembledLines) {
            // Hit test: within 2 px horizontally and within 11 px of the line's vertical middle.
            // The closest middle wins.
            if (mouseX < l.minX() - 2 || mouseX > l.maxX() + 2) continue;
            float dy = Math.abs(mouseY - (l.y() + LINE_HEIGHT / 2.0F));
            if (dy <= 11.0F && dy < bestDist) {
                bestDist = dy;
                hit = l;
            }
        }
        if (hit == null) return null;

        List<Line> sorted = new ArrayList<>(assembledLines);
        sorted.sort(Comparator.comparingDouble(Line::y));
        int idx = sorted.indexOf(hit);
        LinkedList<Line> para = new LinkedList<>();
        para.add(hit);
        float minX = hit.minX();
        float maxX = hit.maxX();
        // Grows outward from the hit line with the same gap and overlap rules. A line that does
        // not overlap is skipped rather than ending the search.
        for (int i = idx - 1; i >= 0; i--) {
            Line l = sorted.get(i);
            if (para.getFirst().y() - l.y() > MAX_LINE_GAP) break;
            if (l.maxX() < minX - 4 || l.minX() > maxX + 4) continue;
            para.addFirst(l);
            minX = Math.min(minX, l.minX());
            maxX = Math.max(maxX, l.maxX());
        }
        for (int i = idx + 1; i < sorted.size(); i++) {
            Line l = sorted.get(i);
            if (l.y() - para.getLast().y() > MAX_LINE_GAP) break;
            if (l.maxX() < minX - 4 || l.minX() > maxX + 4) continue;
            para.addLast(l);
            minX = Math.min(minX, l.minX());
            maxX = Math.max(maxX, l.maxX());
        }
        StringBuilder joined = new StringBuilder();
        for (Line l : para) {
            if (joined.length() > 0) joined.append(' ');
            joined.append(l.joined());
        }
        return joined.toString();
    }

    /** Same-line neighbors adjacent on the axis (gap between -1.5 and 9 px). */
    private static boolean adjacent(Seg left, Seg right) {
        float gap = right.x() - (left.x() + left.width());
        // Example: left at x 10, width 20. A right segment starting between 28.5 and 39 joins it.
        return gap >= -1.5F && gap <= 9.0F;
    }

    private static void registerGroup(List<Seg> group, Map<String, Role> exact, Map<String, Role> byText, List<Line> lines) {
        StringBuilder joined = new StringBuilder();
        for (Seg s : group) {
            // Segments are joined with one space whatever their actual gap.
            if (joined.length() > 0) joined.append(' ');
            joined.append(s.text());
        }
        String joinedStr = joined.toString();
        Seg head = group.get(0);
        Seg tail = group.get(group.size() - 1);
        float minX = head.x();
        float maxX = tail.x() + tail.width();
        lines.add(new Line(joinedStr, minX, maxX, head.y(), head.scaleX(), head.font(), head.modId(), new ArrayList<>(group)));

        for (int i = 0; i < group.size(); i++) {
            Seg s = group.get(i);
            Role role = new Role(joinedStr, null, i == 0, minX, maxX, head.y());
            exact.put(exactKey(s.text(), s.x(), s.y()), role);
            Role existing = byText.putIfAbsent(s.text(), role);
            // A text seen again with a different role (another position, box or font) becomes
            // AMBIGUOUS. It stays ambiguous for the rest of this frame, so by-text lookup never
            // guesses between two places.
            if (existing != null && existing != AMBIGUOUS && !existing.equals(role)) {
                byText.put(s.text(), AMBIGUOUS);
            }
        }
    }

    /** Exact key with integer coordinates, tolerating pose precision jitter. */
    private static String exactKey(String text, float x, float y) {
        // Example: x 9.6 and 10.4 both round to 10, so small pose jitter keeps the key.
        return Math.round(x) + "|" + Math.round(y) + "|" + text;
    }
}
