/*
 * Supplies JAXB with the objects it fills while unmarshalling the UI XML. Each create*Type method
 * returns the Visitable subclass of the requested type, so a tree read through this factory is
 * made of nodes that accept a Visitor. The element methods declare unqualified global element
 * names such as ui, property and action, and wrap a value in a JAXBElement carrying that name.
 * Util.loadUI installs an instance on its unmarshaller, and JAXBContext.newInstance finds this
 * registry through the package name.
 */
package alriren.build;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
    /**
     * An empty namespace URI makes each name unqualified; each constant is used by exactly one
     * element method below, whose annotation name must match it.
     */
    private static final QName _Ui_QNAME = new QName("", "ui");
    private static final QName _Property_QNAME = new QName("", "property");
    private static final QName _Action_QNAME = new QName("", "action");
    private static final QName _Model_QNAME = new QName("", "model");
    private static final QName _View_QNAME = new QName("", "view");
    private static final QName _Constraints_QNAME = new QName("", "constraints");
    private static final QName _Border_QNAME = new QName("", "border");
    private static final QName _Layout_QNAME = new QName("", "layout");
    private static final QName _Menubar_QNAME = new QName("", "menubar");
    private static final QName _Menu_QNAME = new QName("", "menu");
    private static final QName _Item_QNAME = new QName("", "item");
    private static final QName _Separator_QNAME = new QName("", "separator");
    private static final QName _Toolbar_QNAME = new QName("", "toolbar");
    private static final QName _Desktop_QNAME = new QName("", "desktop");
    private static final QName _Button_QNAME = new QName("", "button");
    private static final QName _Label_QNAME = new QName("", "label");
    private static final QName _Blip_QNAME = new QName("", "blip");

    /**
     * Holds no state, so any instance behaves the same; Util.loadUI creates a fresh one for each
     * load.
     */
    public ObjectFactory() {
    }

    /**
     * The declared return type stays UiType, but the object is a VisitableUi, so a ui node built
     * by JAXB can later be handed a Visitor; the other create*Type methods follow the same
     * pattern.
     */
    public UiType createUiType() {
        return new VisitableUi();
    }

    public PropertyType createPropertyType() {
        return new VisitableProperty();
    }

    public ActionType createActionType() {
        return new VisitableAction();
    }

    public ModelType createModelType() {
        return new VisitableModel();
    }

    public ViewType createViewType() {
        return new VisitableView();
    }

    public ConstraintsType createConstraintsType() {
        return new VisitableConstraints();
    }

    public BorderType createBorderType() {
        return new VisitableBorder();
    }

    public LayoutType createLayoutType() {
        return new VisitableLayout();
    }

    public MenubarType createMenubarType() {
        return new VisitableMenubar();
    }

    public MenuType createMenuType() {
        return new VisitableMenu();
    }

    public ItemType createItemType() {
        return new VisitableItem();
    }

    public SeparatorType createSeparatorType() {
        return new VisitableSeparator();
    }

    public ToolbarType createToolbarType() {
        return new VisitableToolbar();
    }

    public DesktopType createDesktopType() {
        return new VisitableDesktop();
    }

    public ButtonType createButtonType() {
        return new VisitableButton();
    }

    public LabelType createLabelType() {
        return new VisitableLabel();
    }

    public BlipType createBlipType() {
        return new VisitableBlip();
    }

    /**
     * Wraps a value as a ui element, recording VisitableUi.class as the declared type. The cast
     * requires a VisitableUi: a plain UiType instance throws ClassCastException, while null passes
     * the cast unchanged.
     */
    @XmlElementDecl(namespace = "", name = "ui")
    public JAXBElement<UiType> createUi(UiType value) {
        return new JAXBElement(_Ui_QNAME, VisitableUi.class, null, (VisitableUi) value);
    }

    /**
     * Declaring property, action and the rest as global elements lets them be unmarshalled as a
     * document root too, but Util.loadUI then fails its cast to VisitableUi and reports a
     * BuildException.
     */
    @XmlElementDecl(namespace = "", name = "property")
    public JAXBElement<PropertyType> createProperty(PropertyType value) {
        return new JAXBElement(_Property_QNAME, VisitableProperty.class, null, (VisitableProperty) value);
    }

    @XmlElementDecl(namespace = "", name = "action")
    public JAXBElement<ActionType> createAction(ActionType value) {
        return new JAXBElement(_Action_QNAME, VisitableAction.class, null, (VisitableAction) value);
    }

    @XmlElementDecl(namespace = "", name = "model")
    public JAXBElement<ModelType> createModel(ModelType value) {
        return new JAXBElement(_Model_QNAME, VisitableModel.class, null, (VisitableModel) value);
    }

    @XmlElementDecl(namespace = "", name = "view")
    public JAXBElement<ViewType> createView(ViewType value) {
        return new JAXBElement(_View_QNAME, VisitableView.class, null, (VisitableView) value);
    }

    @XmlElementDecl(namespace = "", name = "constraints")
    public JAXBElement<ConstraintsType> createConstraints(ConstraintsType value) {
        return new JAXBElement(_Constraints_QNAME, VisitableConstraints.class, null, (VisitableConstraints) value);
    }

    @XmlElementDecl(namespace = "", name = "border")
    public JAXBElement<BorderType> createBorder(BorderType value) {
        return new JAXBElement(_Border_QNAME, VisitableBorder.class, null, (VisitableBorder) value);
    }

    @XmlElementDecl(namespace = "", name = "layout")
    public JAXBElement<LayoutType> createLayout(LayoutType value) {
        return new JAXBElement(_Layout_QNAME, VisitableLayout.class, null, (VisitableLayout) value);
    }

    @XmlElementDecl(namespace = "", name = "menubar")
    public JAXBElement<MenubarType> createMenubar(MenubarType value) {
        return new JAXBElement(_Menubar_QNAME, VisitableMenubar.class, null, (VisitableMenubar) value);
    }

    @XmlElementDecl(namespace = "", name = "menu")
    public JAXBElement<MenuType> createMenu(MenuType value) {
        return new JAXBElement(_Menu_QNAME, VisitableMenu.class, null, (VisitableMenu) value);
    }

    @XmlElementDecl(namespace = "", name = "item")
    public JAXBElement<ItemType> createItem(ItemType value) {
        return new JAXBElement(_Item_QNAME, VisitableItem.class, null, (VisitableItem) value);
    }

    @XmlElementDecl(namespace = "", name = "separator")
    public JAXBElement<SeparatorType> createSeparator(SeparatorType value) {
        return new JAXBElement(_Separator_QNAME, VisitableSeparator.class, null, (VisitableSeparator) value);
    }

    @XmlElementDecl(namespace = "", name = "toolbar")
    public JAXBElement<ToolbarType> createToolbar(ToolbarType value) {
        return new JAXBElement(_Toolbar_QNAME, VisitableToolbar.class, null, (VisitableToolbar) value);
    }

    @XmlElementDecl(namespace = "", name = "desktop")
    public JAXBElement<DesktopType> createDesktop(DesktopType value) {
        return new JAXBElement(_Desktop_QNAME, VisitableDesktop.class, null, (VisitableDesktop) value);
    }

    @XmlElementDecl(namespace = "", name = "button")
    public JAXBElement<ButtonType> createButton(ButtonType value) {
        return new JAXBElement(_Button_QNAME, VisitableButton.class, null, (VisitableButton) value);
    }

    @XmlElementDecl(namespace = "", name = "label")
    public JAXBElement<LabelType> createLabel(LabelType value) {
        return new JAXBElement(_Label_QNAME, VisitableLabel.class, null, (VisitableLabel) value);
    }

    /**
     * Same wrapping as createUi for blip elements; any BlipType that is not a VisitableBlip is
     * rejected by the cast.
     */
    @XmlElementDecl(namespace = "", name = "blip")
    public JAXBElement<BlipType> createBlip(BlipType value) {
        return new JAXBElement(_Blip_QNAME, VisitableBlip.class, null, (VisitableBlip) value);
    }

}
