/*
 * Keeps the keylists of one view context in a cache keyed by keylist name, loading a missing name
 * on first request from its stored description. A description without a view name yields an
 * instance of a class found by package and converted name, falling back to the built-in tables;
 * one with a view name yields an ExternalKeylist over a generated, filtered view model. getKeylist
 * serves cached lists and reloads those that report mustReload, while registerKeylistToReload,
 * reloadDirtyKeylists and reloadKeylist only mark lists for reload. init must run before
 * class-based keylists are built, since it sets the default package.
 */
package xcnf.core.keylist;

import static java.util.Map.entry;

import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.time.format.TextStyle;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextObject;
import xcnf.core.context.ViewContexts;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.export.ExpColDef;
import xcnf.core.view.export.ExpValDef;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.FilterModel;

public final class KeylistManager implements ViewContextObject
   {
   private static final Logger LOGGER = LoggerFactory.getLogger(KeylistManager.class);
   //@formatter:off
   private static final Map<String,Supplier<BuildinKeylist<Integer, String>>> BUILDIN_KEYLISTS = Map.ofEntries(
      entry("SLI_ProfileType",        (Supplier<BuildinKeylist<Integer,String>>)() -> new ProfileType("SLI_ProfileType")),
      entry("SLI_KeyType",            (Supplier<BuildinKeylist<Integer,String>>)() -> new AgentType("SLI_KeyType")),
      entry("SLI_DataType",           (Supplier<BuildinKeylist<Integer,String>>)() -> new DataType("SLI_DataType")),
      entry("SLI_ViewType",           (Supplier<BuildinKeylist<Integer,String>>)() -> new ViewType("SLI_ViewType")),
      entry("SLI_LinkType",           (Supplier<BuildinKeylist<Integer,String>>)() -> new LinkType("SLI_LinkType")),
      entry("SLI_DetailType",         (Supplier<BuildinKeylist<Integer,String>>)() -> new DetailType("SLI_DetailType")),
      entry("SLI_ExpColDef",          (Supplier<BuildinKeylist<Integer,String>>)() -> new ExpColDef("SLI_ExpColDef")),
      entry("SLI_ExpValDef",          (Supplier<BuildinKeylist<Integer,String>>)() -> new ExpValDef("SLI_ExpValDef")),
      entry("SLI_CmpType",            (Supplier<BuildinKeylist<Integer,String>>)() -> new CmpType("SLI_CmpType")),
      entry("SLI_ExportFormat",       (Supplier<BuildinKeylist<Integer,String>>)() -> new ExportFormat("SLI_ExportFormat")),
      entry("SLI_ButtonsType",        (Supplier<BuildinKeylist<Integer,String>>)() -> new ButtonsType("SLI_ButtonsType")),
      entry("SLI_SerialType",         (Supplier<BuildinKeylist<Integer,String>>)() -> new SerialType("SLI_SerialType")),
      entry("SLI_SortType",           (Supplier<BuildinKeylist<Integer,String>>)() -> new SortType("SLI_SortType")),
      entry("SLI_XColour",            (Supplier<BuildinKeylist<Integer,String>>)() -> new XColour("SLI_XColour")),
      entry("SLI_MaskStatus",         (Supplier<BuildinKeylist<Integer,String>>)() -> new MaskStatus("SLI_MaskStatus")),
      entry("SLI_ExpertLevel",        (Supplier<BuildinKeylist<Integer,String>>)() -> new ExpertLevel("SLI_ExpertLevel")),
      entry("SLI_DayOfWeek",          (Supplier<BuildinKeylist<Integer,String>>)() -> new DayOfWeekKeylist("SLI_DayOfWeek",         TextStyle.FULL_STANDALONE)),
      entry("SLI_DayOfWeek_Narrow",   (Supplier<BuildinKeylist<Integer,String>>)() -> new DayOfWeekKeylist("SLI_DayOfWeek_Narrow",  TextStyle.NARROW_STANDALONE)),
      entry("SLI_DayOfWeek_Short",    (Supplier<BuildinKeylist<Integer,String>>)() -> new DayOfWeekKeylist("SLI_DayOfWeek_Short",   TextStyle.SHORT_STANDALONE)),
      entry("SLI_Month",              (Supplier<BuildinKeylist<Integer,String>>)() -> new MonthKeylist("SLI_Month",                 TextStyle.FULL_STANDALONE)),
      entry("SLI_Month_Narrow",       (Supplier<BuildinKeylist<Integer,String>>)() -> new MonthKeylist("SLI_Month_Narrow",          TextStyle.NARROW_STANDALONE)),
      entry("SLI_Month_Short",        (Supplier<BuildinKeylist<Integer,String>>)() -> new MonthKeylist("SLI_Month_Short",           TextStyle.SHORT_STANDALONE)));
   
    // These keylists are only added if their classes are available
    private static final Map<String,Supplier<BuildinKeylist<Integer, String>>> ADDITIONAL_BUILDIN_KEYLISTS = Map.of(
       "XD_SL_POSITION",     (Supplier<BuildinKeylist<Integer,String>>)() -> new DiagrammPositionKeyList("XD_SL_POSITION"),
       "XD_SL_MULTIPLE",     (Supplier<BuildinKeylist<Integer,String>>)() -> new DiagrammMultipleKeyList("XD_SL_MULTIPLE"),
       "XD_SL_DIAGRAMM_TYP", (Supplier<BuildinKeylist<Integer,String>>)() -> new DiagrammTypeKeyList("XD_SL_DIAGRAMM_TYP"),
       "XD_SL_DARSTELLUNG",  (Supplier<BuildinKeylist<Integer,String>>)() -> new DiagrammDarstellungKeyList("XD_SL_DARSTELLUNG"),
       "XD_SL_LINIE",        (Supplier<BuildinKeylist<Integer,String>>)() -> new DiagrammLineStyleKeyList("XD_SL_LINIE"),
       "XD_SL_SYMBOL",       (Supplier<BuildinKeylist<Integer,String>>)() -> new DiagrammShapeStyleKeyList("XD_SL_SYMBOL"),
       "XD_SL_ROTATION",     (Supplier<BuildinKeylist<Integer,String>>)() -> new DiagrammRotationKeyList("XD_SL_ROTATION"));

   //@formatter:on

   private final ViewContext            viewContext;
   /**
    * Missing names are loaded through build with no where term, so cached keylists are never
    * restricted by one; newUnmanagedKeylist covers the restricted case.
    */
   private final LoadingCache<String, Keylist<?, ?>> keylistCache = CacheBuilder.newBuilder().build(new CacheLoader<String, Keylist<?, ?>>()
   {
   @Override
   public Keylist<?,?> load(String keylistName)
      {
      return build(keylistName, null);
      }
   });
   /**
    * Names collected by registerKeylistToReload until reloadDirtyKeylists marks them for reload or
    * clearDirtyKeylists drops them.
    */
   private final Set<String>            dirtyKeylists   = new HashSet<>();

   /**
    * Package for class-based keylists whose description names none; set by init from the
    * KEYLIST_PACKAGE variable, empty when that variable is unset.
    */
   private String                       defaultPackage;

   private KeylistManager(final ViewContext ctx)
      {
      this.viewContext = ctx;
      }

   final ViewContext getViewContext()
      {
      return viewContext;
      }

   static KeylistManager newKeyListManager(final ViewContext ctx)
      {
      return new KeylistManager(ctx);
      }

   void init()
      {
      VariableManager vm   = viewContext.getInstance(VariableManager.class);
      defaultPackage       = vm.getValue("KEYLIST_PACKAGE", "");
      }

   void addBuildinKeylists()
      {
      // Each supplier creates a new instance, so calling this again adds fresh keylists that
      // replace the cached ones and are reported as duplicates by add.
      for (Supplier<BuildinKeylist<Integer, String>> supplier: BUILDIN_KEYLISTS.values())
         add(supplier.get());
      // A NoClassDefFoundError from any supplier ends the loop, so entries not yet reached in the
      // map's iteration order are skipped too; the error is only logged.
      try
         {
         for (Supplier<BuildinKeylist<Integer, String>> supplier: ADDITIONAL_BUILDIN_KEYLISTS.values())
            add(supplier.get());
         }
      catch(NoClassDefFoundError ignored)
         {
         Loggers.logIgnoredThrowable(LOGGER, ignored);
         }
      }

   public void add(BuildinKeylist<?,?> keylist)
      {
      // Lists added here are initialised before they become visible in the cache.
      keylist.init();
      // A duplicate name is reported but not refused: the put below replaces the earlier entry.
      if (keylistCache.getIfPresent(keylist.getKeylistName()) != null)
         Global.err(getViewContext(), "duplicate keylist " + keylist.getKeylistName());
      keylistCache.put(keylist.getKeylistName(), keylist);
      }
   
   public void remove(BuildinKeylist<?,?> keylist)
      {
      // Only the cache entry for that name is dropped; a later getKeylist for it loads it again
      // from its description.
      keylistCache.invalidate(keylist.getKeylistName());
      }
   
   void preload(List<KeylistDescription> descriptions)
      {
      for(KeylistDescription description: descriptions)
         preload(description);
      }
   
   private void preload(KeylistDescription description)
      {
      final Keylist<?, ?> keylist = build(description, null);
      // Cached under the keylist name, so later lookups by that name find it.
      keylistCache.put(description.getKeylistName(), keylist);
      }
   
   
   <K,V> Keylist<K,V> build(String keylistName, String whereTerm)
      {
      // Looks up the stored description for the name and builds a new keylist from it, bypassing
      // the cache.
      final KeylistDescription description = KeylistDescription.queryKeylistDescriptionFor(getViewContext(), keylistName);
      return build(description, whereTerm);
      }
   
   @SuppressWarnings("unchecked")
   <K,V> Keylist<K,V> build(KeylistDescription description, String whereTerm)
      {
      final Keylist<K,V> keylist;
      // Class-based and built-in keylists have no view behind them, so a non-blank where term
      // cannot be applied and is refused.
      if (description.getViewName().isPresent() == false)
         {
         if (StringUtils.isNoneBlank(whereTerm))
            throw new UnsupportedOperationException("Build-In-Keylists do not support where terms");
         keylist = newKeylistInstanceOf(description);
         keylist.init();
         return keylist;
         }
      // The static system modifier is cleared while the keylist's view model is generated and
      // restored in the finally block, so the model is built without it and the previous value
      // comes back even if generation fails.
      ViewDescModifier keptSystemModifier = ViewModelGenerator.systemModifier;
      ViewModelGenerator.systemModifier = null;
      try
         {
         ViewModel viewModel = ViewModelGenerator.generator(viewContext).viewName(description.getViewName().get()).uninterruptible().generateViewModel();
         // ExternalKeylist needs a FilterModel, so the generated view model is wrapped in one if
         // it is not one already.
         FilterModel filteredKeylistModel = ViewModels.ensureFilterModel(viewModel);
         keylist = new ExternalKeylist(getViewContext(),
               description.getKeylistName(),
               filteredKeylistModel,
               description.getKeyColumnName(), 
               description.getValueColumnName(),
               description.getValidColumnName().orElse(null),
               whereTerm);
         keylist.init();
         return keylist;
         }
      finally
         {
         ViewModelGenerator.systemModifier = keptSystemModifier;
         }
      }

   private <K,V> Keylist<K,V> newKeylistInstanceOf(KeylistDescription description)
      {
      String keylistName;
      Throwable exc;
      try
         {
         // The class name joins a package with the keylist name converted by
         // Utilities.stringToJava; the description's own package wins over defaultPackage.
         String className = description.getPackage().orElse(defaultPackage) + "." + Utilities.stringToJava(description.getKeylistName(), true);
         return ViewContexts.newInstanceOf(getViewContext(), className, Keylist.class);
         }
      catch(InstantiationException | IllegalAccessException | ClassNotFoundException e)
         {
         exc = e;
         }
      // Reached only when the class cannot be found or created; the failure is logged and the name
      // is then looked up in the built-in tables, BUILDIN_KEYLISTS first, then
      // ADDITIONAL_BUILDIN_KEYLISTS.
      Loggers.logHandledThrowable(LOGGER, exc);
      keylistName = description.getKeylistName();
      Optional<Supplier<BuildinKeylist<Integer,String>>> supplier = 
            Optional.ofNullable(BUILDIN_KEYLISTS.get(keylistName)).or(() -> Optional.ofNullable(ADDITIONAL_BUILDIN_KEYLISTS.get(keylistName)));
      // With no built-in entry either, the reflection failure becomes the cause of the
      // NoSuchElementException; a built-in instance found here is initialised by build, not by
      // add.
      return (Keylist<K,V>)supplier.orElseThrow(() -> newNoSuchElementException(keylistName, exc)).get();
      }

   void update(String name)
      {
      // The next getKeylist for this name rebuilds it from its description.
      keylistCache.invalidate(name);
      }

   @SuppressWarnings("unchecked")
   public <K,V> Keylist<K,V> getKeylist(String nameAndOptions)
      {
      try
         {
         return (Keylist<K,V>)doGetKeylist(nameAndOptions);
         }
      catch(Exception failure)
         {
         // A NoSuchElementException passes through unchanged; anything else, including loader
         // failures that the cache hands back wrapped, becomes a NoSuchElementException naming the
         // requested string with the failure as cause.
         Throwables.throwIfInstanceOf(failure, NoSuchElementException.class);
         throw newNoSuchElementException(nameAndOptions, failure);
         }
      }

   private static NoSuchElementException newNoSuchElementException(String name, Throwable cause)
      {
      return new NoSuchElementException("Keylist '" + name + "' not defined.", cause);
      }

   @SuppressWarnings("unchecked")
   private <K,V> Keylist<K,V> doGetKeylist(String nameAndOptions) throws Exception
      {
      // A trailing plus requests static reload: "Colors+" looks up "Colors" and sets static reload
      // on it if it is loaded by this call.
      boolean reload = nameAndOptions.endsWith("+");
      String name = reload ? nameAndOptions.substring(0, nameAndOptions.length() - 1) : nameAndOptions;
      Keylist<?, ?> keylist = keylistCache.getIfPresent(name);
      // The plus only counts on the first load; for a list already cached it has no effect.
      if (keylist == null)
         {
         keylist = keylistCache.get(name);
         if (reload)
            keylist.setStaticReload(true);
         return (Keylist<K,V>)keylist;
         }
      // A cached list that reports mustReload is reloaded in place before it is returned.
      if (keylist.mustReload())
         keylist.reload();
      return (Keylist<K,V>)keylist;
      }

   public <K,V> Keylist<K,V> newUnmanagedKeylist(String name, String whereTerm)
      {
      // The result is not cached, so its where term never affects the shared list stored under the
      // same name.
      return build(name, whereTerm);
      }

   public final void registerKeylistToReload(String name)
      {
      // Only records the name; nothing is marked for reload until reloadDirtyKeylists runs.
      dirtyKeylists.add(name);
      }

   public final void clearDirtyKeylists()
      {
      dirtyKeylists.clear();
      }

   public final void clearAllKeylists()
      {
      // Drops every cached keylist, including those put in by add or preload; later requests load
      // them again through the cache loader from their stored descriptions.
      keylistCache.invalidateAll();
      }

   public void reloadDirtyKeylists()
      {
      // If marking one name throws, the clear below is not reached and all names stay registered.
      dirtyKeylists.stream().forEach(this::reloadKeylist);
      dirtyKeylists.clear();
      }

   public void reloadKeylist(String name)
      {
      // getUnchecked builds the list first if it is not cached, so an unknown name still triggers
      // a build; setReload only sets a flag on the list, and this method does not reload it
      // itself.
      Keylist<?,?> keylist = keylistCache.getUnchecked(name);
      keylist.setReload(true);
      }
   }
