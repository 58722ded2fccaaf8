package com.calrenix.translation;

import com.calrenix.CalreNix;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public final class TranslationService {

    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .build();

    private static final int BATCH_MAX_ITEMS = 20;
    private static final int BATCH_MAX_CHARS = 1600;
    private static final long BATCH_WINDOW_MS = 150;

    /**
     * Endpoint-wide cooldown: after a failed request, suppress new translation
     * requests everywhere for a while. The window doubles per consecutive
     * failure, capped at {@link #MAX_FAILURE_BACKOFF_MS}.
     */
    private static final long FAILURE_BACKOFF_MS = 8000;
    private static final long MAX_FAILURE_BACKOFF_MS = 120000;
    private static final AtomicInteger CONSECUTIVE_FAILURES = new AtomicInteger();
    private static final long PREWARM_PACING_MS = 400;
    /** The translation web service; the system property points it elsewhere. */
    private static final String ENDPOINT =
            System.getProperty("calrenix.endpoint", "https://translate.googleapis.com/translate_a/single");

    public enum Priority { LIVE, PREWARM }

    private record Job(String text, String language, TranslationCache cache,
                       String modId, Priority priority, long sequence) {
        String key() { return keyOf(language, text); }
    }

    private static String keyOf(String language, String text) {
        // The key is the language and the text joined by a single space.
        return language + " " + text;
    }

    /** Snapshot of live translation activity. */
    public record Activity(String modId, int pendingCount, long etaMillis, int percent) {}

    /**
     * Enum order puts LIVE before PREWARM. Within a priority, the sequence number keeps jobs first
     * in, first out.
     */
    private static final Comparator<Job> JOB_ORDER =
            Comparator.comparing(Job::priority).thenComparingLong(Job::sequence);
    private static final PriorityBlockingQueue<Job> QUEUE =
            new PriorityBlockingQueue<>(64, JOB_ORDER);
    /** Prewarm-only index so a live request can find and promote its queued twin. */
    private static final Map<String, Job> PREWARM_INDEX = new ConcurrentHashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final Set<String> PENDING = ConcurrentHashMap.newKeySet();
    /** Epoch-millis until which new requests are suppressed (endpoint cooldown). */
    private static final AtomicLong SUPPRESS_UNTIL = new AtomicLong();

    /** Mod id of the most recent live request. */
    private static volatile String lastEnqueuedModId = "?";
    /** Live (non-prewarm) work including the batch currently in flight. */
    private static final AtomicInteger LIVE_PENDING = new AtomicInteger();
    /** High-water mark of the current live backlog, for the progress percentage. */
    private static final AtomicInteger PEAK_LIVE_PENDING = new AtomicInteger();
    /** Rolling average latency of one worker batch, for the ETA. */
    private static final AtomicLong AVERAGE_BATCH_MS = new AtomicLong(700);

    /**
     * Outputs this service has produced or been told to pass through for the
     * current language; such texts are returned unchanged instead of being
     * queued again.
     */
    private static final Set<String> KNOWN_OUTPUTS = ConcurrentHashMap.newKeySet();

    private static volatile TranslationCache cache;
    private static volatile String cacheLanguage;
    private static volatile boolean workerStarted;

    private TranslationService() {
    }

    private static synchronized TranslationCache cacheFor(String languageCode) {
        if (cache == null || !languageCode.equals(cacheLanguage)) {
            // Persist the previous language's cache before switching, and forget its translations
            // as known outputs.
            if (cache != null) {
                cache.saveIfDirty();
                KNOWN_OUTPUTS.removeAll(cache.values());
            }
            cache = new TranslationCache(languageCode);
            cacheLanguage = languageCode;
            // The new language's cached translations are added to the known outputs.
            KNOWN_OUTPUTS.addAll(cache.values());
        }
        return cache;
    }

    /** True if {@code text} has previously been produced for the current language. */
    public static boolean isKnownOutput(String text) {
        return text != null && KNOWN_OUTPUTS.contains(text);
    }

    /** Marks {@code text} as a legitimate pass-through output for the current language. */
    public static void markOutput(String text) {
        if (text != null && !text.isBlank()) {
            KNOWN_OUTPUTS.add(text);
        }
    }

    /** Live path: returns the cached translation or the original, enqueuing on cache miss. */
    public static String translate(String text, String targetLanguage, String modId) {
        if (!shouldTranslate(text)) {
            return text;
        }
        TranslationCache translationCache = cacheFor(targetLanguage);
        String cached = translationCache.get(text);
        if (cached != null) {
            return cached;
        }
        if (KNOWN_OUTPUTS.contains(text)) {
            return text; // already one of our outputs: return it unchanged
        }
        enqueue(text, targetLanguage, translationCache, modId, Priority.LIVE);
        return text;
    }

    /** Like {@link #translate}, but accepts texts of up to 4000 characters. */
    public static String translateLong(String text, String targetLanguage, String modId) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        // The same letter and minimum-length rules as shouldTranslate apply, with the upper bound
        // raised to 4000 characters.
        if (trimmed.length() < 2 || trimmed.length() > 4000 || trimmed.chars().noneMatch(Character::isLetter)) {
            return text;
        }
        TranslationCache translationCache = cacheFor(targetLanguage);
        String cached = translationCache.get(text);
        if (cached != null) {
            return cached;
        }
        enqueue(text, targetLanguage, translationCache, modId, Priority.LIVE);
        return text;
    }

    /** Background/scan path: cache get-or-queue without emitting anything synchronous. */
    public static void prewarm(String text, String targetLanguage, String modId) {
        if (!shouldTranslate(text)) {
            return;
        }
        // The cache switches language before the known outputs are read.
        TranslationCache translationCache = cacheFor(targetLanguage);
        if (KNOWN_OUTPUTS.contains(text) || translationCache.get(text) != null) {
            return;
        }
        enqueue(text, targetLanguage, translationCache, modId, Priority.PREWARM);
    }

    /** Current live-backlog snapshot, or null when idle. */
    public static Activity currentActivity() {
        int pending = LIVE_PENDING.get();
        if (pending == 0) {
            return null;
        }
        // Ceiling division: 41 pending items make 3 batches, so the ETA is three times the average
        // batch latency.
        int batches = Math.max(1, (pending + BATCH_MAX_ITEMS - 1) / BATCH_MAX_ITEMS);
        int peak = Math.max(PEAK_LIVE_PENDING.get(), pending);
        // Example: peak 40 with 10 pending gives 75%. pending is above 0 here and peak is at least
        // pending, so the division is never by zero.
        int percent = Math.max(0, Math.min(100, Math.round(100f * (peak - pending) / peak)));
        return new Activity(lastEnqueuedModId, pending, AVERAGE_BATCH_MS.get() * batches, percent);
    }

    /** Non-enqueuing probe: the cached translation for {@code text}, or null if unknown. */
    public static String cachedTranslation(String text, String targetLanguage) {
        if (text == null) {
            return null;
        }
        return cacheFor(targetLanguage).get(text);
    }

    /** True for texts of 2 to 500 characters (trimmed) that contain at least one letter. */
    public static boolean shouldTranslate(String text) {
        if (text == null) {
            return false;
        }
        String trimmed = text.trim();
        return trimmed.length() >= 2 && trimmed.length() <= 500
                && trimmed.chars().anyMatch(Character::isLetter);
    }

    private static void enqueue(String text, String targetLanguage, TranslationCache translationCache,
                                String modId, Priority priority) {
        // Requests during the cooldown are dropped, not deferred. Callers keep the original text
        // until a later miss.
        if (System.currentTimeMillis() < SUPPRESS_UNTIL.get()) {
            return; // endpoint is cooling down after a failure
        }
        String key = keyOf(targetLanguage, text);
        // PENDING dedupes by language and text, across both priorities, until the group holding
        // the job finishes.
        if (!PENDING.add(key)) {
            // Already queued as prewarm when a live request arrives: move it to the
            // front so visible labels beat the background sweep.
            if (priority == Priority.LIVE) {
                promote(key);
            }
            return;
        }
        Job job = new Job(text, targetLanguage, translationCache, modId, priority, SEQUENCE.getAndIncrement());
        if (priority == Priority.LIVE) {
            lastEnqueuedModId = modId == null ? "?" : modId;
            markLivePending();
        } else {
            PREWARM_INDEX.put(key, job);
        }
        QUEUE.add(job);
        startWorker();
    }

    /** Re-enqueues a still-queued prewarm entry at live priority; no-op while in flight. */
    private static void promote(String key) {
        Job queued = PREWARM_INDEX.remove(key);
        // If the worker already took the job, it is no longer in the queue and nothing is
        // re-added. Its key stays in PENDING, so no duplicate is queued.
        if (queued == null || !QUEUE.remove(queued)) {
            return;
        }
        lastEnqueuedModId = queued.modId() == null ? "?" : queued.modId();
        markLivePending();
        // The replacement gets a fresh sequence number, so it runs after live jobs already waiting
        // but before every prewarm job.
        QUEUE.add(new Job(queued.text(), queued.language(), queued.cache(),
                queued.modId(), Priority.LIVE, SEQUENCE.getAndIncrement()));
    }

    private static void markLivePending() {
        int pending = LIVE_PENDING.incrementAndGet();
        PEAK_LIVE_PENDING.updateAndGet(peak -> Math.max(peak, pending));
    }

    private static synchronized void startWorker() {
        if (workerStarted) {
            return;
        }
        Thread worker = new Thread(TranslationService::workerLoop, "CalreNix-Translator");
        worker.setDaemon(true);
        worker.start();
        workerStarted = true;
    }

    private static void workerLoop() {
        while (true) {
            try {
                // Removing the job from the prewarm index once it is taken keeps promote from
                // acting on a job that is already in flight.
                Job first = dequeue(QUEUE.take());
                List<Job> batch = new ArrayList<>();
                batch.add(first);
                int chars = first.text().length();

                long deadline = System.currentTimeMillis() + BATCH_WINDOW_MS;
                // The limits are checked before each addition, so the last text can push a batch
                // past BATCH_MAX_CHARS.
                while (batch.size() < BATCH_MAX_ITEMS && chars < BATCH_MAX_CHARS) {
                    long wait = deadline - System.currentTimeMillis();
                    // take() blocks for the first job. After that the worker waits at most the
                    // batch window, and once the window has passed it only drains jobs already
                    // queued.
                    Job next = wait > 0
                            ? QUEUE.poll(wait, TimeUnit.MILLISECONDS)
                            : QUEUE.poll();
                    if (next == null) {
                        break;
                    }
                    next = dequeue(next);
                    batch.add(next);
                    chars += next.text().length();
                }

                processBatch(batch);
                // Pacing applies only to prewarm-only batches, so live work is never delayed by
                // it.
                if (batch.stream().allMatch(job -> job.priority() == Priority.PREWARM)) {
                    paceBackgroundTraffic();
                }
            } catch (InterruptedException exception) {
                return;
            } catch (Throwable t) {
                // Log and keep the worker thread alive so queued entries still get processed.
                CalreNix.LOGGER.warn("Translation worker error", t);
            }
        }
    }

    /** Waits between prewarm-only batches, ending early as soon as live work is pending. */
    private static void paceBackgroundTraffic() throws InterruptedException {
        long deadline = System.currentTimeMillis() + PREWARM_PACING_MS;
        // Polling every 20 ms lets newly pending live work cut the pause short almost at once.
        while (LIVE_PENDING.get() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    private static Job dequeue(Job job) {
        if (job.priority() == Priority.PREWARM) {
            PREWARM_INDEX.remove(job.key());
        }
        return job;
    }

    private static void processBatch(List<Job> batch) {
        // Insertion order keeps language groups in the order their first job was dequeued, so live
        // jobs still run first.
        Map<String, List<Job>> byLanguage = new LinkedHashMap<>();
        for (Job job : batch) {
            byLanguage.computeIfAbsent(job.language(), k -> new ArrayList<>()).add(job);
        }
        for (Map.Entry<String, List<Job>> entry : byLanguage.entrySet()) {
            translateGroup(entry.getKey(), entry.getValue());
        }
    }

    private static void translateGroup(String language, List<Job> jobs) {
        List<Job> batchable = new ArrayList<>();
        List<Job> singles = new ArrayList<>();
        for (Job job : jobs) {
            (job.text().indexOf('\n') >= 0 ? singles : batchable).add(job);
        }
        // A lone batchable text gains nothing from joining. It goes first among the singles so it
        // keeps its place ahead of the newline texts.
        if (batchable.size() == 1) {
            singles.add(0, batchable.remove(0));
        }

        long startedAt = System.currentTimeMillis();
        try {
            if (!batchable.isEmpty()) {
                String joined = batchable.stream()
                        .map(Job::text)
                        .collect(Collectors.joining("\n"));
                String translated = requestTranslation(joined, language);
                // The -1 limit keeps trailing empty strings, so an empty last line still counts
                // toward the length compared with the number of batched jobs.
                String[] parts = translated == null ? null : translated.split("\n", -1);
                if (parts != null && parts.length == batchable.size()) {
                    for (int i = 0; i < parts.length; i++) {
                        complete(batchable.get(i), parts[i].trim());
                    }
                } else {
                    // Line counts diverged: redo individually rather than misassign.
                    singles.addAll(batchable);
                }
            }
            for (Job job : singles) {
                complete(job, requestTranslation(job.text(), language));
            }
            // This is reached only when every request in the group returned without throwing.
            // Blank replies still count as answers and reset the counter.
            CONSECUTIVE_FAILURES.set(0); // the endpoint answered: lift the backoff
        } catch (Exception exception) {
            // Rate limit / network: suppress new requests for a while.
            // The pause grows exponentially per consecutive failure.
            int failures = CONSECUTIVE_FAILURES.incrementAndGet();
            // The shift is capped at 10 so the product cannot overflow. The window doubles per
            // failure: 8000, 16000, 32000, 64000, then 128000 clamped to 120000 from the fifth
            // consecutive failure on.
            long backoff = Math.min(FAILURE_BACKOFF_MS << Math.min(failures - 1, 10), MAX_FAILURE_BACKOFF_MS);
            SUPPRESS_UNTIL.set(System.currentTimeMillis() + backoff);
            CalreNix.LOGGER.info("[CalreNix-DEBUG] request failed (consecutive #{}), backing off {}ms: {}",
                    failures, backoff, exception.toString());
        } finally {
            // Always release the jobs, so live work is never left counted as pending.
            updateAverageLatency(System.currentTimeMillis() - startedAt);
            // Every job in the group is released even if it was not cached. PENDING then no longer
            // holds its key and a later miss can queue it again.
            for (Job job : jobs) {
                PENDING.remove(job.key());
                if (job.priority() == Priority.LIVE && LIVE_PENDING.decrementAndGet() == 0) {
                    // Resetting the peak when the live backlog drains makes the next backlog's
                    // percentage start from 0 instead of an old high-water mark.
                    PEAK_LIVE_PENDING.set(0);
                }
            }
            // The cache is saved once per group, using the first job's cache, not once per job.
            jobs.get(0).cache().saveIfDirty();
        }
    }

    private static void updateAverageLatency(long sampleMs) {
        long clamped = Math.max(200, Math.min(sampleMs, 15000));
        long previous = AVERAGE_BATCH_MS.get();
        // Exponential moving average with weight 0.3 for the new sample. Example: previous 700 and
        // a 1200 ms sample give 850. The clamp to 200..15000 bounds how far one outlier can move
        // it.
        AVERAGE_BATCH_MS.set(Math.round(previous * 0.7 + clamped * 0.3));
    }

    private static final Map<String, Integer> ECHO_ATTEMPTS = new ConcurrentHashMap<>();
    private static final int MAX_ECHO_RETRIES = 3;

    private static void complete(Job job, String translated) {
        if (translated == null || translated.isBlank()) {
            CalreNix.LOGGER.info("[CalreNix-DEBUG] request failed/blank for \"{}\"", job.text());
            return; // not cached: will retry on a later miss
        }
        String key = job.key();
        // An unchanged reply may be a soft failure: retry a few times before
        // caching the text as its own translation.
        if (translated.trim().equals(job.text().trim())) {
            // With a limit of 3, the first two echoes return without caching, so a later miss
            // re-queues the text. The third echo caches the text as its own translation.
            int attempts = ECHO_ATTEMPTS.merge(key, 1, Integer::sum);
            CalreNix.LOGGER.info("[CalreNix-DEBUG] echo (attempt {}/{}) for \"{}\"",
                    attempts, MAX_ECHO_RETRIES, job.text());
            if (attempts < MAX_ECHO_RETRIES) {
                return;
            }
        } else {
            ECHO_ATTEMPTS.remove(key);
            CalreNix.LOGGER.info("[CalreNix-DEBUG] translated \"{}\" -> \"{}\"", job.text(), translated);
        }
        job.cache().put(job.text(), translated);
        // Recording the output means a translated label that comes back through translate is
        // returned as is and not translated again.
        KNOWN_OUTPUTS.add(translated);
    }

    private static String requestTranslation(String text, String targetLanguage) throws IOException, InterruptedException {
        String encoded = URLEncoder.encode(text, StandardCharsets.UTF_8);
        // gtx client + dt=t returns a compact nested JSON array so we can parse it with Gson.
        String url = ENDPOINT
                + "?client=gtx&sl=auto&tl=" + targetLanguage + "&dt=t&q=" + encoded;
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(8))
                .header("User-Agent", "Mozilla/5.0 (CalreNix Minecraft mod)")
                .GET()
                .build();
        HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // Any non-200 status is raised as an exception so the caller applies the endpoint backoff.
        if (response.statusCode() != 200) {
            throw new IOException("Translate endpoint returned HTTP " + response.statusCode());
        }
        return parseResponse(response.body());
    }

    private static String parseResponse(String body) {
        // Expected shape: root[0] is an array of segments, and each segment's element 0 is a
        // translated chunk or null. An unexpected shape throws, which the caller treats as a
        // failed request and backs off.
        JsonArray root = JsonParser.parseString(body).getAsJsonArray();
        JsonArray segments = root.get(0).getAsJsonArray();
        StringBuilder result = new StringBuilder();
        for (JsonElement segmentElement : segments) {
            JsonArray segment = segmentElement.getAsJsonArray();
            JsonElement chunk = segment.get(0);
            if (!chunk.isJsonNull()) {
                result.append(chunk.getAsString());
            }
        }
        return result.toString();
    }

    public static void flush() {
        if (cache != null) {
            cache.saveIfDirty();
        }
    }

    /** Drops every cached translation for the given language and forgets its
     *  known outputs, so the next request re-translates from scratch. */
    public static synchronized void clearCache(String targetLanguage) {
        TranslationCache translationCache = cacheFor(targetLanguage);
        // Known outputs are removed before the cache is cleared, because the cached values are
        // needed to find them.
        KNOWN_OUTPUTS.removeAll(translationCache.values());
        translationCache.clear();
    }
}
