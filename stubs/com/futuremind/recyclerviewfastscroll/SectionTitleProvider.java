/** Stand-in for the fastscroll library's SectionTitleProvider: the title of the section at a position. */
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
