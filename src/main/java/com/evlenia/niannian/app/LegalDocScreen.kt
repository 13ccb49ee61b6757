/*
 * Shows one legal document full-screen. The title and body are string resources carried by the
 * LegalDoc. The header stays fixed above a body that scrolls on its own, and the caller's onBack
 * decides where the user returns.
 */
package com.evlenia.niannian.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/** 条款全文页：页头为条款标题，正文可滚动；返回键与页头返回都回到打开它的页面。 */
@Composable
fun LegalDocScreen(doc: LegalDoc, onBack: () -> Unit) {
    val c = NnTheme.colors
    // BackHandler is active only while this screen is in composition, so the system back press is
    // handled here only while the document is showing.
    BackHandler(onBack = onBack)
    Column(
        Modifier
            .fillMaxSize()
            .background(c.canvas)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        AiScreenHeader(stringResource(doc.titleRes), onBack)
        // Scroll is applied before padding, so the page insets are part of the scrolled content
        // and the top and bottom margins move with the text.
        Text(
            stringResource(doc.bodyRes),
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.block),
            color = c.ink1,
            style = nnType.reading,
        )
    }
}
