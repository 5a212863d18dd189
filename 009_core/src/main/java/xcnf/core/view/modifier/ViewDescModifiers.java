package xcnf.core.view.modifier;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.function.UnaryOperator;

import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.FilterModel;

/**
 * Pre-defined view desc modifiers.
 *
 */
public final class ViewDescModifiers {

  //==============================================================================================
  // Static config modifiers
  //==============================================================================================

  private final static String CLASS_CONFIG_OBJECT = "classConfig";
  private final static String FILTER_DEFINITIONS = "filterDefinitions";

  // Hidden construction.
  private ViewDescModifiers() {}

  /**
   * Generates ConfigurableFilterModel configuration according to the provided arguments.
   *
   * @param filterModelClass  class to configure
   * @param viewModelClass    class of filtered view model
   * @return ConfigurableFilterModel configuration
   */
  public static String configurableFilterModelConfiguration(Class <? extends FilterModel> filterModelClass, Class <? extends ViewModel> viewModelClass) {
    // Produces a JSON document whose outer "className" is the filter model and whose nested
    // "filteredViewModel" names the view model; each nested "classConfig" is left empty.
    return """
           {
             "className": "%s",
             "classConfig": {
               "filteredViewModel": {
                 "className": "%s",
                 "classConfig": {}
               }
             }
           }""".formatted(filterModelClass.getName(), viewModelClass.getName());
  }

  /**
   * Generates view model configuration according to the provided arguments.
   *
   * @param viewModelClass  class to configure
   * @return view model configuration
   */
  public static String configurableModelConfiguration(Class <? extends ViewModel> viewModelClass) {
    // Same shape as the nested view-model part of the filter configuration, with an empty
    // "classConfig".
    return """
           {
             "className": "%s",
             "classConfig": {}
           }""".formatted(viewModelClass.getName());
  }

  //==============================================================================================
  // Static filter definition modifiers
  //==============================================================================================

  /**
   * A filter definition modifier modifies the filter definition part of the view desc's SEL_PANEL_PARAMETERS.
   * 
   * Such a modifier can be configured with a simple one-line modify function, e.g.
   * define <code>filterDefinitionModifier(definition -&gt; definition.replace("5", "3"))</code>
   * to replace any occurrence of the character 5 with the character 3 in the SEL_PANEL_PARAMETERS filter definition.
   * 
   * @param modifyFunction  function that modifies the selection panel's filter definition
   */
  public static ViewDescModifier filterDefinitionModifier(UnaryOperator<String> modifyFunction) {

    // The modifier replaces the selection panel parameters in place, so running it twice applies
    // the function twice.
    return (viewContext, viewDesc) -> {

      final String selPanelParams = viewDesc.getSelPanelParams();
      final String modifiedSelPanelParams;

      // Parameters are either a JSON object or a simple String.
      if (selPanelParams.startsWith("{")) {
        // A leading "{" is the only test for JSON; the object must then contain a "classConfig"
        // object with a string "filterDefinitions", or the get calls fail.
        final JsonObject jsonConfig = new Gson().fromJson(selPanelParams, JsonObject.class);
        final JsonObject classConfig = jsonConfig.get(CLASS_CONFIG_OBJECT).getAsJsonObject();
        final String modifiedFilterDefinition = modifyFunction.apply(classConfig.get(FILTER_DEFINITIONS).getAsString());
        // Only the filter definition changes; every other property of the JSON is written back as
        // parsed, though the output is compact JSON rather than the original formatting.
        classConfig.addProperty(FILTER_DEFINITIONS, modifiedFilterDefinition);
        modifiedSelPanelParams = jsonConfig.toString();

      } else {
        // Without a leading "{", the whole parameter string is taken as the filter definition.
        modifiedSelPanelParams = modifyFunction.apply(selPanelParams);
      }

      viewDesc.setSelPanelParams(modifiedSelPanelParams);
    };
  }
}
