/*
 * Builds a four-tab settings screen whose widgets write straight into the shared
 * TranslatorSettings instance on each click or keystroke. m_7856_ clears the collected section
 * labels, adds the tab row, hands off to one init method for the current tab, and then adds the
 * done button. Each init method lays widgets out top-down from y 52. Changes that alter which
 * widgets exist, or whether they are enabled, call m_232761_ so this layout pass runs again.
 * Paging and search state live in fields so they survive those passes, and the mod list is
 * computed once in the constructor.
 */
package com.calrenix.client.screen;

import com.calrenix.config.TranslatorSettings;
import com.calrenix.translation.TranslationService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

/**
 * Tabbed configuration interface.
 *
 * <p>Changes are written to {@link TranslatorSettings} as soon as a widget
 * is used.</p>
 */
public class TranslatorConfigScreen extends Screen {

	/** The tabs of the configuration screen. */
	public enum Tab {
		/**
		 * The declaration order is the left-to-right order of the tab buttons, since addTabButtons
		 * iterates Tab.values().
		 */
		GENERAL, MODS, LANGUAGES, PROGRESS
	}

	/**
	 * The code is what gets stored as the target language; the label is shown with the code in
	 * parentheses after it.
	 */
	private record LanguageOption(String code, String label) {}

	/**
	 * The y is the top of the section's first widget row as passed to addSection; rendering draws
	 * the text 10 pixels above it.
	 */
	private record SectionLabel(Component text, int y) {}

	/**
	 * These lists give the cycling order for their buttons; a stored value missing from its list
	 * makes cycle jump to the first entry.
	 */
	private static final List<String> BAR_STYLES = List.of("panel", "bossbar", "spinner");
	private static final List<String> BAR_SIZES = List.of("small", "medium", "large");
	private static final List<String> BAR_OPACITIES = List.of("low", "medium", "high");
	/**
	 * For the bossbar style, progressPositionLabel reads these values from keys with a ".center"
	 * suffix.
	 */
	private static final List<String> BAR_POSITIONS = List.of("top_right", "right_middle", "bottom_right");

	/** Section header colour. */
	private static final int SECTION_COLOR = 0xE0C878;

	private static final int SECTION_GAP = 14;

	/**
	 * List order is display order; initLanguages pages through it, and matching against the stored
	 * target language ignores case.
	 */
	private static final List<LanguageOption> LANGUAGES = List.of(
			new LanguageOption("pt", "Português (Brasil)"),
			new LanguageOption("en", "English"),
			new LanguageOption("es", "Español"),
			new LanguageOption("fr", "Français"),
			new LanguageOption("de", "Deutsch"),
			new LanguageOption("it", "Italiano"),
			new LanguageOption("nl", "Nederlands"),
			new LanguageOption("pl", "Polski"),
			new LanguageOption("ru", "Русский"),
			new LanguageOption("uk", "Українська"),
			new LanguageOption("tr", "Türkçe"),
			new LanguageOption("ja", "日本語"),
			new LanguageOption("ko", "한국어"),
			new LanguageOption("zh-CN", "中文 (简体)"),
			new LanguageOption("zh-TW", "中文 (繁體)"),
			new LanguageOption("ar", "العربية"),
			new LanguageOption("hi", "हिन्दी"),
			new LanguageOption("vi", "Tiếng Việt"),
			new LanguageOption("th", "ไทย"),
			new LanguageOption("id", "Bahasa Indonesia"),
			new LanguageOption("sv", "Svenska"),
			new LanguageOption("no", "Norsk"),
			new LanguageOption("da", "Dansk"),
			new LanguageOption("fi", "Suomi"),
			new LanguageOption("cs", "Čeština"),
			new LanguageOption("el", "Ελληνικά"),
			new LanguageOption("ro", "Română"),
			new LanguageOption("hu", "Magyar"),
			new LanguageOption("he", "עברית")
	);

	private final Screen parent;
	private final TranslatorSettings settings;
	private final List<IModInfo> mods;
	/**
	 * Changed by switchTab; m_7856_ reads it on every layout pass to decide which init method
	 * runs.
	 */
	private Tab tab;

	/**
	 * Zero-based page indexes. Each layout pass clamps them to the last page, so a shrinking list
	 * never leaves an empty page selected.
	 */
	private int modPage = 0;
	private int langPage = 0;
	/**
	 * Stored during layout so the render pass can print the "page x of y" counter without
	 * recomputing rows.
	 */
	private int modTotalPages = 1;
	private int langTotalPages = 1;
	/**
	 * Holds the trimmed search text; an empty string means no filter is applied.
	 */
	private String modSearch = "";
	/**
	 * Created on the first mods layout and reused on later passes, so typed text and its listener
	 * persist across rebuilds.
	 */
	private EditBox modSearchBox;
	/**
	 * The filter result from the latest mods layout; the enable-all and disable-all buttons and
	 * the render pass all read this snapshot.
	 */
	private List<IModInfo> visibleMods = List.of();

	/** Section labels for the current tab, rendered on top of the widgets. */
	private final List<SectionLabel> sectionLabels = new ArrayList<>();

	/** Y position of the custom-language box, used to place its label. */
	private int customLanguageBoxY;

	/**
	 * Opens on the GENERAL tab.
	 */
	public TranslatorConfigScreen(Screen parent) {
		this(parent, Tab.GENERAL);
	}

	public TranslatorConfigScreen(Screen parent, Tab tab) {
		super(GuiLocale.tr("calrenix.screen.title"));
		this.parent = parent;
		this.tab = tab;
		// The screen keeps this settings object and mutates it directly through its setters;
		// nothing is applied on close.
		this.settings = TranslatorSettings.get();
		// Lists every loaded mod except forge, minecraft and calrenix itself, sorted by display
		// name ignoring case. The list is built once per screen instance.
		this.mods = ModList.get().getMods().stream()
				.filter(info -> !info.getModId().equals("forge")
						&& !info.getModId().equals("minecraft")
						&& !info.getModId().equals("calrenix"))
				.sorted(Comparator.comparing(IModInfo::getDisplayName, String.CASE_INSENSITIVE_ORDER))
				.collect(Collectors.toList());
	}

	@Override
	protected void m_7856_() {
		// Every layout pass re-adds its headers, so without this clear the labels would pile up on
		// each rebuild.
		sectionLabels.clear();
		int centerX = this.f_96543_ / 2;

		addTabButtons(centerX);

		switch (tab) {
			case GENERAL -> initGeneral(centerX);
			case MODS -> initMods(centerX);
			case LANGUAGES -> initLanguages(centerX);
			case PROGRESS -> initProgress(centerX);
			default -> {
			}
		}

		// The done button sits 28 pixels above the bottom edge and calls m_7379_, which returns to
		// the parent screen.
		this.m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> this.m_7379_())
				.m_252987_(centerX - 100, this.f_96544_ - 28, 200, 20).m_253136_());
	}

	private void addTabButtons(int centerX) {
		Tab[] tabs = Tab.values();
		int buttonWidth = 100;
		int gap = 4;
		// With four tabs this is 4 * 100 + 3 * 4 = 412, so the first button starts at centerX -
		// 206 and the row is centred.
		int total = tabs.length * buttonWidth + (tabs.length - 1) * gap;
		int x = centerX - total / 2;

		for (Tab candidate : tabs) {
			Button button = Button.m_253074_(tabTitle(candidate), b -> switchTab(candidate))
					.m_252987_(x, 24, buttonWidth, 20).m_253136_();
			// The button for the active tab is disabled, which marks it as selected and makes
			// re-clicking it do nothing.
			button.f_93623_ = candidate != tab;
			this.m_142416_(button);
			x += buttonWidth + gap;
		}
	}

	private Component tabTitle(Tab candidate) {
		return switch (candidate) {
			case GENERAL -> GuiLocale.tr("calrenix.screen.tab.general");
			case MODS -> GuiLocale.tr("calrenix.screen.tab.mods");
			case LANGUAGES -> GuiLocale.tr("calrenix.screen.tab.languages");
			case PROGRESS -> GuiLocale.tr("calrenix.screen.tab.progress");
		};
	}

	private void switchTab(Tab newTab) {
		this.tab = newTab;
		this.m_232761_();
	}

	// ------------------------------------------------------------------ Sections

	/** Registers a section header above the widgets; returns the next free y. */
	private int addSection(String translationKey, int y) {
		this.sectionLabels.add(new SectionLabel(GuiLocale.tr(translationKey), y));
		// The widget row starts 12 pixels below the recorded y, leaving room for the header text
		// drawn at y - 10.
		return y + 12;
	}

	private <T extends AbstractWidget> T withTooltip(T widget, String translationKey) {
		// Returns the same widget, so the call can be nested inside m_142416_ when the widget is
		// added.
		widget.m_257544_(Tooltip.m_257550_(GuiLocale.tr(translationKey)));
		return widget;
	}

	// ------------------------------------------------------------------ General

	private void initGeneral(int centerX) {
		// Rows are 20 pixels high. Widgets in one section step by 24, and a step of 34 leaves room
		// for the next section header.
		int y = 52;

		y = addSection("calrenix.screen.section.translation", y);
		this.m_142416_(withTooltip(Button.m_253074_(enabledLabel(), button -> {
			// The label is rebuilt from settings after the setter runs, so it always shows the
			// stored value rather than a local guess.
			settings.setEnabled(!settings.enabled);
			button.m_93666_(enabledLabel());
		}).m_252987_(centerX - 152, y, 304, 20).m_253136_(), "calrenix.screen.tooltip.enabled"));
		y += 34;

		y = addSection("calrenix.screen.section.scope", y);
		this.m_142416_(withTooltip(Button.m_253074_(itemTooltipsLabel(), button -> {
			settings.setTranslateItemTooltips(!settings.translateItemTooltips);
			button.m_93666_(itemTooltipsLabel());
		}).m_252987_(centerX - 152, y, 148, 20).m_253136_(), "calrenix.screen.tooltip.item_tooltips"));
		this.m_142416_(withTooltip(Button.m_253074_(hudLabel(), button -> {
			settings.setTranslateHud(!settings.translateHud);
			button.m_93666_(hudLabel());
		}).m_252987_(centerX + 4, y, 148, 20).m_253136_(), "calrenix.screen.tooltip.hud"));
		y += 34;

		y = addSection("calrenix.screen.section.display", y);
		this.m_142416_(withTooltip(Button.m_253074_(showOriginalLabel(), button -> {
			settings.setShowOriginal(!settings.showOriginal);
			button.m_93666_(showOriginalLabel());
		}).m_252987_(centerX - 152, y, 148, 20).m_253136_(), "calrenix.screen.tooltip.show_original"));
		this.m_142416_(withTooltip(Button.m_253074_(iconModeLabel(), button -> {
			settings.setIconMode(!settings.iconMode);
			button.m_93666_(iconModeLabel());
		}).m_252987_(centerX + 4, y, 148, 20).m_253136_(), "calrenix.screen.tooltip.icon_mode"));
		y += 24;
		this.m_142416_(withTooltip(Button.m_253074_(wrapParagraphsLabel(), button -> {
			settings.setWrapParagraphs(!settings.wrapParagraphs);
			button.m_93666_(wrapParagraphsLabel());
		}).m_252987_(centerX - 152, y, 304, 20).m_253136_(), "calrenix.screen.tooltip.wrap_paragraphs"));
		y += 34;

		y = addSection("calrenix.screen.section.cache", y);
		this.m_142416_(withTooltip(Button.m_253074_(GuiLocale.tr("calrenix.screen.clear_cache"), button -> {
			// Only the cache for the current target language is cleared. The confirmation label
			// stays until the next layout pass rebuilds the button.
			TranslationService.clearCache(settings.targetLanguage);
			button.m_93666_(GuiLocale.tr("calrenix.screen.clear_cache_done"));
		}).m_252987_(centerX - 152, y, 304, 20).m_253136_(), "calrenix.screen.tooltip.clear_cache"));
	}

	private Component enabledLabel() {
		return GuiLocale.tr("calrenix.screen.enabled", onOff(settings.enabled));
	}

	/** The icon (lupa) mode toggle. */
	private Component iconModeLabel() {
		return GuiLocale.tr("calrenix.screen.lupa", onOff(settings.iconMode));
	}

	private Component showOriginalLabel() {
		return GuiLocale.tr("calrenix.screen.show_original", onOff(settings.showOriginal));
	}

	private Component wrapParagraphsLabel() {
		return GuiLocale.tr("calrenix.screen.wrap_paragraphs", onOff(settings.wrapParagraphs));
	}

	private Component hudLabel() {
		return GuiLocale.tr("calrenix.screen.hud", onOff(settings.translateHud));
	}

	private Component itemTooltipsLabel() {
		return GuiLocale.tr("calrenix.screen.item_tooltips", onOff(settings.translateItemTooltips));
	}

	/**
	 * Shared by every toggle label to supply its on or off word as an argument.
	 */
	private Component onOff(boolean value) {
		return GuiLocale.tr(value ? "calrenix.on" : "calrenix.off");
	}

	// ------------------------------------------------------------------ Progress bar

	private void initProgress(int centerX) {
		int y = 52;

		y = addSection("calrenix.screen.section.progress", y);
		this.m_142416_(withTooltip(Button.m_253074_(progressEnabledLabel(), button -> {
			settings.setProgressBarEnabled(!settings.progressBarEnabled);
			button.m_93666_(progressEnabledLabel());
		}).m_252987_(centerX - 152, y, 304, 20).m_253136_(), "calrenix.screen.tooltip.progress_enabled"));
		y += 24;

		this.m_142416_(withTooltip(Button.m_253074_(progressStyleLabel(), button -> {
			// Changing the style rebuilds the whole tab, because the position button's label also
			// depends on the style.
			settings.setProgressBarStyle(cycle(BAR_STYLES, settings.progressBarStyle));
			button.m_93666_(progressStyleLabel());
			// The position label depends on the style.
			this.m_232761_();
		}).m_252987_(centerX - 152, y, 304, 20).m_253136_(), "calrenix.screen.tooltip.progress_style"));
		y += 24;

		this.m_142416_(withTooltip(Button.m_253074_(progressSizeLabel(), button -> {
			settings.setProgressBarSize(cycle(BAR_SIZES, settings.progressBarSize));
			button.m_93666_(progressSizeLabel());
		}).m_252987_(centerX - 152, y, 148, 20).m_253136_(), "calrenix.screen.tooltip.progress_size"));
		this.m_142416_(withTooltip(Button.m_253074_(progressOpacityLabel(), button -> {
			settings.setProgressBarOpacity(cycle(BAR_OPACITIES, settings.progressBarOpacity));
			button.m_93666_(progressOpacityLabel());
		}).m_252987_(centerX + 4, y, 148, 20).m_253136_(), "calrenix.screen.tooltip.progress_opacity"));
		y += 24;

		this.m_142416_(withTooltip(Button.m_253074_(progressPositionLabel(), button -> {
			settings.setProgressBarPosition(cycle(BAR_POSITIONS, settings.progressBarPosition));
			button.m_93666_(progressPositionLabel());
		}).m_252987_(centerX - 152, y, 304, 20).m_253136_(), "calrenix.screen.tooltip.progress_position"));
	}

	private Component progressEnabledLabel() {
		return GuiLocale.tr("calrenix.screen.progress_enabled", onOff(settings.progressBarEnabled));
	}

	private Component progressStyleLabel() {
		return GuiLocale.tr("calrenix.screen.progress_style",
				GuiLocale.tr("calrenix.screen.value." + settings.progressBarStyle));
	}

	private Component progressSizeLabel() {
		return GuiLocale.tr("calrenix.screen.progress_size",
				GuiLocale.tr("calrenix.screen.value." + settings.progressBarSize));
	}

	private Component progressOpacityLabel() {
		return GuiLocale.tr("calrenix.screen.progress_opacity",
				GuiLocale.tr("calrenix.screen.value." + settings.progressBarOpacity));
	}

	private Component progressPositionLabel() {
		// The bossbar style reads the position label from a ".center" variant of the key, for
		// example "calrenix.screen.value.top_right.center".
		String suffix = settings.progressBarStyle.equals("bossbar") ? ".center" : "";
		return GuiLocale.tr("calrenix.screen.progress_position",
				GuiLocale.tr("calrenix.screen.value." + settings.progressBarPosition + suffix));
	}

	/**
	 * Advances to the next entry with wrap-around: with panel, bossbar, spinner, "spinner" gives
	 * index 2 and (2 + 1) % 3 = 0, so "panel". An unknown value gives index -1 and also lands on
	 * 0.
	 */
	private static String cycle(List<String> options, String current) {
		int index = options.indexOf(current);
		return options.get((index + 1) % options.size());
	}

	// ------------------------------------------------------------------ Mods

	private void initMods(int centerX) {
		int y = 52;

		y = addSection("calrenix.screen.section.mods", y);
		this.m_142416_(withTooltip(Button.m_253074_(allModsCheckboxLabel(), button -> {
			// When "all mods" is being switched off while the allow-list is empty, every listed
			// mod is allowed first, so the per-mod list starts fully ticked rather than empty.
			boolean turningOff = settings.translateAllMods;
			if (turningOff && settings.allowedMods.isEmpty()) {
				settings.allowAll(mods.stream().map(IModInfo::getModId).collect(Collectors.toList()));
			}
			settings.setTranslateAllMods(!settings.translateAllMods);
			// Rebuilds the tab because every per-mod button's enabled state depends on
			// translateAllMods.
			this.m_232761_();
		}).m_252987_(centerX - 152, y, 304, 20).m_253136_(), "calrenix.screen.tooltip.all_mods"));
		y += 24;

		if (modSearchBox == null) {
			modSearchBox = new EditBox(this.f_96547_, centerX - 152, y, 304, 20,
					GuiLocale.tr("calrenix.screen.search_hint"));
			// Limits the search text to 64 characters.
			modSearchBox.m_94199_(64);
			modSearchBox.m_257771_(GuiLocale.tr("calrenix.screen.search_hint"));
			modSearchBox.m_94151_(value -> {
				String query = value.trim();
				// Compares against the trimmed value, so edits that only add surrounding spaces do
				// not rebuild. A real change resets to the first page before the layout pass.
				if (!query.equals(modSearch)) {
					modSearch = query;
					modPage = 0;
					TranslatorConfigScreen.this.m_232761_();
					TranslatorConfigScreen.this.m_7522_(modSearchBox);
				}
			});
		} else {
			// On later passes the box is only moved, because the screen width and therefore
			// centerX may have changed.
			modSearchBox.m_252865_(centerX - 152);
			modSearchBox.m_253211_(y);
		}
		withTooltip(modSearchBox, "calrenix.screen.tooltip.search");
		this.m_142416_(modSearchBox);
		y += 24;

		visibleMods = filteredMods();

		// Acts on every mod matching the current search, not just those on the visible page.
		Button enableAllButton = Button.m_253074_(GuiLocale.tr("calrenix.screen.enable_all"), button -> {
			settings.allowAll(visibleMods.stream().map(IModInfo::getModId).collect(Collectors.toList()));
			this.m_232761_();
		}).m_252987_(centerX - 152, y, 148, 20).m_253136_();
		// Bulk and per-mod buttons are disabled while translateAllMods is on, because the
		// allow-list is not consulted then.
		enableAllButton.f_93623_ = !settings.translateAllMods;
		this.m_142416_(withTooltip(enableAllButton, "calrenix.screen.tooltip.enable_all"));

		Button disableAllButton = Button.m_253074_(GuiLocale.tr("calrenix.screen.disable_all"), button -> {
			// With no search the whole allow-list is cleared; with a search only the matching mods
			// are removed.
			if (modSearch.isEmpty()) {
				settings.disallowAll();
			} else {
				settings.disallowAll(visibleMods.stream().map(IModInfo::getModId).collect(Collectors.toList()));
			}
			this.m_232761_();
		}).m_252987_(centerX + 4, y, 148, 20).m_253136_();
		disableAllButton.f_93623_ = !settings.translateAllMods;
		this.m_142416_(withTooltip(disableAllButton, "calrenix.screen.tooltip.disable_all"));
		y += 26;

		int navY = this.f_96544_ - 54;
		// At least three rows are always shown. For a screen 240 high, navY is 186 and y here is
		// 138, so (186 - 4 - 138) / 22 = 2 becomes 3, and ten mods give (10 + 2) / 3 = 4 pages.
		int rows = Math.max(3, (navY - 4 - y) / 22);
		modTotalPages = Math.max(1, (visibleMods.size() + rows - 1) / rows);
		modPage = Math.min(modPage, modTotalPages - 1);

		int start = modPage * rows;
		int end = Math.min(visibleMods.size(), start + rows);
		for (int i = start; i < end; i++) {
			IModInfo mod = visibleMods.get(i);
			String modId = mod.getModId();
			Button modButton = Button.m_253074_(modLabel(mod), button -> {
				// The new state comes from allowedMods itself, not from the label, which also
				// shows a tick whenever translateAllMods is on.
				boolean newState = !settings.allowedMods.contains(modId);
				settings.setModAllowed(modId, newState);
				button.m_93666_(modLabel(mod));
			}).m_252987_(centerX - 152, y, 304, 20).m_253136_();
			modButton.f_93623_ = !settings.translateAllMods;
			this.m_142416_(withTooltip(modButton, "calrenix.screen.tooltip.mod_toggle"));
			y += 22;
		}

		// Each arrow is added only when a page exists in that direction, so the first and last
		// pages show one arrow.
		if (modPage > 0) {
			this.m_142416_(Button.m_253074_(Component.m_237113_("<"), button -> {
				modPage--;
				m_232761_();
			}).m_252987_(centerX - 152, navY, 40, 20).m_253136_());
		}
		if (modPage < modTotalPages - 1) {
			this.m_142416_(Button.m_253074_(Component.m_237113_(">"), button -> {
				modPage++;
				m_232761_();
			}).m_252987_(centerX + 112, navY, 40, 20).m_253136_());
		}
	}

	private Component modLabel(IModInfo mod) {
		// A mod shows as ticked when all mods are translated or when its id is in the allow-list.
		boolean allowed = settings.translateAllMods
				|| settings.allowedMods.contains(mod.getModId());
		return Component.m_237113_((allowed ? "[x] " : "[ ] ") + mod.getDisplayName());
	}

	private Component allModsCheckboxLabel() {
		String prefix = settings.translateAllMods ? "[x] " : "[ ] ";
		// The translated text is flattened with getString so the plain checkbox prefix can be
		// joined to it.
		return Component.m_237113_(prefix + GuiLocale.tr("calrenix.screen.all_mods_checkbox").getString());
	}

	private List<IModInfo> filteredMods() {
		// Returns the constructor's list itself when there is no query; otherwise a new filtered
		// list.
		if (modSearch.isEmpty()) {
			return mods;
		}

		// Matching ignores case, using Locale.ROOT, and keeps a mod when the query is a substring
		// of its display name or its mod id.
		String query = modSearch.toLowerCase(Locale.ROOT);
		return mods.stream()
				.filter(mod -> mod.getDisplayName().toLowerCase(Locale.ROOT).contains(query)
						|| mod.getModId().toLowerCase(Locale.ROOT).contains(query))
				.collect(Collectors.toList());
	}

	// ------------------------------------------------------------------ Languages

	private void initLanguages(int centerX) {
		int y = 52;

		y = addSection("calrenix.screen.section.languages", y);
		// Recorded so the render pass can draw this box's label in the left half, level with the
		// box.
		this.customLanguageBoxY = y;
		EditBox customBox = new EditBox(this.f_96547_, centerX + 4, y, 148, 20,
				GuiLocale.tr("calrenix.screen.custom_language"));
		// Ten characters is enough for codes such as "zh-CN" as well as short custom codes.
		customBox.m_94199_(10);
		customBox.m_94144_(settings.targetLanguage);
		customBox.m_94151_(value -> {
			String trimmed = value.trim();
			// Blank input is ignored, so clearing the box keeps the previous language. No layout
			// pass runs here, so the list highlight updates only on the next rebuild.
			if (!trimmed.isEmpty()) {
				settings.setTargetLanguage(trimmed);
			}
		});
		withTooltip(customBox, "calrenix.screen.tooltip.custom_language");
		this.m_142416_(customBox);
		y += 26;

		int navY = this.f_96544_ - 54;
		// For a screen 240 high, y here is 90 and navY is 186, so (186 - 4 - 90) / 22 = 4 rows,
		// and the 29 languages give (29 + 3) / 4 = 8 pages.
		int rows = Math.max(3, (navY - 4 - y) / 22);
		langTotalPages = Math.max(1, (LANGUAGES.size() + rows - 1) / rows);
		langPage = Math.min(langPage, langTotalPages - 1);

		int start = langPage * rows;
		int end = Math.min(LANGUAGES.size(), start + rows);
		for (int i = start; i < end; i++) {
			LanguageOption language = LANGUAGES.get(i);
			// Case-insensitive, so a custom entry such as "ZH-cn" still highlights the matching
			// preset. The selected entry is prefixed with » and disabled.
			boolean selected = language.code().equalsIgnoreCase(settings.targetLanguage);
			Button button = Button.m_253074_(
					Component.m_237113_((selected ? "» " : "") + language.label()
							+ " (" + language.code() + ")"),
					b -> {
						settings.setTargetLanguage(language.code());
						m_232761_();
					}).m_252987_(centerX - 152, y, 304, 20).m_253136_();
			button.f_93623_ = !selected;
			this.m_142416_(button);
			y += 22;
		}

		if (langPage > 0) {
			this.m_142416_(Button.m_253074_(Component.m_237113_("<"), button -> {
				langPage--;
				m_232761_();
			}).m_252987_(centerX - 152, navY, 40, 20).m_253136_());
		}
		if (langPage < langTotalPages - 1) {
			this.m_142416_(Button.m_253074_(Component.m_237113_(">"), button -> {
				langPage++;
				m_232761_();
			}).m_252987_(centerX + 112, navY, 40, 20).m_253136_());
		}
	}

	// ------------------------------------------------------------------ Rendering

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
		// The background is drawn before super renders the widgets, so the widgets appear on top
		// of it.
		this.m_280273_(graphics);
		super.m_88315_(graphics, mouseX, mouseY, partialTicks);

		graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFFFFFF);

		// Section headers sit above their widgets.
		int centerX = this.f_96543_ / 2;
		for (SectionLabel label : sectionLabels) {
			// Headers share the widgets' left edge at centerX - 152 and are drawn after super, so
			// they appear over any widget they overlap.
			graphics.m_280430_(this.f_96547_, label.text(), centerX - 152, label.y() - 10, SECTION_COLOR);
		}

		// The arrow buttons occupy height - 54 to height - 34, so counter text at height - 48 sits
		// on the same row between them.
		int navTextY = this.f_96544_ - 48;
		switch (tab) {
			case GENERAL -> {
				if (settings.iconMode) {
					graphics.m_280653_(this.f_96547_, GuiLocale.tr("calrenix.screen.icon_hint"),
							this.f_96543_ / 2, this.f_96544_ - 40, 0x7FE57F);
				}
			}
			case MODS -> {
				// An empty unfiltered list shows the no-mods message, and a search with no matches
				// shows no-results with the query. Otherwise the page counter is shown.
				if (mods.isEmpty()) {
					graphics.m_280653_(this.f_96547_, GuiLocale.tr("calrenix.screen.no_mods"),
							this.f_96543_ / 2, 120, 0xAAAAAA);
				} else if (visibleMods.isEmpty()) {
					graphics.m_280653_(this.f_96547_, GuiLocale.tr("calrenix.screen.no_results", modSearch),
							this.f_96543_ / 2, 120, 0xAAAAAA);
				} else {
					graphics.m_280653_(this.f_96547_,
							GuiLocale.tr("calrenix.screen.page", modPage + 1, modTotalPages),
							this.f_96543_ / 2, navTextY, 0xAAAAAA);
				}
			}
			case LANGUAGES -> {
				// The + 6 offset vertically centres the text beside the 20-pixel-high custom
				// language box.
				graphics.m_280430_(this.f_96547_, GuiLocale.tr("calrenix.screen.custom_language"),
						centerX - 152, customLanguageBoxY + 6, 0xAAAAAA);
				graphics.m_280653_(this.f_96547_,
						GuiLocale.tr("calrenix.screen.page", langPage + 1, langTotalPages),
						this.f_96543_ / 2, navTextY, 0xAAAAAA);
			}
			default -> {
			}
		}
	}

	@Override
	public void m_7379_() {
		// Hands the stored parent screen to m_91152_; the done button reaches this method too.
		this.f_96541_.m_91152_(parent);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}
}
