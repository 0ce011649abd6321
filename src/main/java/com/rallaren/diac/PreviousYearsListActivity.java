package com.rallaren.diac;

/**
 * The "Previous Year Question Paper" rows: the same list from the same endpoint, each paper opening
 * its PDF.
 */
public class PreviousYearsListActivity extends PrepareQuessetAffairActivity {
}
