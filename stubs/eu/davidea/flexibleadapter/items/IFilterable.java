// Stand-in for FlexibleAdapter's IFilterable (eu.davidea:flexible-adapter), which is served only as
// an AndroidX build. Written from the video screen's calls.
package eu.davidea.flexibleadapter.items;

/**
 * An item that can say whether it matches a search text.
 */
public interface IFilterable {

    boolean filter(String constraint);
}
