/** Stand-in for the fastscroll library's SectionTitleProvider under its shrunk name c: a(position) = getSectionTitle(position). */
package com.futuremind.recyclerviewfastscroll;

public interface c {
    String a(int position);
}
