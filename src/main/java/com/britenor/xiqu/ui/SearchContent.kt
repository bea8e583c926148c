/*
 * Renders the search screen: a top row with a back button, a query field and a search button,
 * above a lazy list whose items come from MainScreenContent. The query text, progress flag,
 * results and history arrive as State objects read here. Every change goes through MainViewModel:
 * typing calls updateSearchQuery, submitting calls searchVideos then addToSearchHistory, and going
 * back calls setSearching(false). fontSizeScale multiplies each text size, so the screen follows
 * the chosen scale.
 */
package com.britenor.xiqu.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.britenor.xiqu.R
import com.britenor.xiqu.data.VideoItem
import com.britenor.xiqu.viewmodel.MainViewModel

/**
 * Takes State handles rather than plain values, so reading .value inside the click lambdas gets
 * the query as it is at click time, not as it was at composition. MainScreenContent returns a
 * function that is applied to the LazyColumn's scope with (this), so it adds list items directly
 * to this list instead of emitting a separate layout.
 */
@Composable
fun SearchContent(
    viewModel: MainViewModel,
    fontSizeScale: Float,
    searchQuery: State<String>,
    isSearchingInProgress: State<Boolean>,
    searchResults: State<List<VideoItem>>,
    onVideoClick: (VideoItem) -> Unit,
    searchHistory: State<List<String>>
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 搜索栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 返回按钮
            IconButton(
                onClick = {
                    when(viewModel.playerState.value) {
                        // For IDLE, STOPPED and BUFFER_COMPLETED the player state is left as it is
                        // and only search mode is closed.
                        PlayerState.IDLE, PlayerState.STOPPED, PlayerState.BUFFER_COMPLETED -> {
                            viewModel.setSearching(false)
                        }
                        else -> {
                            // Any other player state is replaced by CONTINUE, with search mode
                            // closed first and the state change requested second.
                            viewModel.setSearching(false)
                            viewModel.changePlayerState(PlayerState.CONTINUE)
                        }
                    }
                },
                content = {
                    Image(
                        painter = painterResource(id = R.drawable.return_icon),
                        contentDescription = "返回",
                        modifier = Modifier.size(24.dp),
                        colorFilter = ColorFilter.lighting(
                            MaterialTheme.colorScheme.background,
                            MaterialTheme.colorScheme.onBackground
                        )
                    )
                }
            )
            
            // 搜索输入框
            val interactionSource = remember { MutableInteractionSource() }
            
            // The field always shows whatever searchQuery holds, and each keystroke is handed to
            // updateSearchQuery. If that call does not lead to a new searchQuery value, typing has
            // no visible effect. Text size is 14sp times fontSizeScale, so a scale of 1.5 gives
            // 21sp. ImeAction.Search shows a search key on the keyboard, and pressing it runs
            // onSearch below.
            TextField(
                value = searchQuery.value,
                onValueChange = viewModel::updateSearchQuery,
                modifier = Modifier
                    .weight(1f)
                    .height(52.dp),
                placeholder = { 
                    Text(
                        text = "电视剧/电影/综艺/动漫",
                        style = TextStyle(fontSize = 14.sp * fontSizeScale)
                    )
                },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = null
                    )
                },
                textStyle = MaterialTheme.typography.bodyMedium.copy(fontSize = 14.sp * fontSizeScale),
                shape = RoundedCornerShape(24.dp),
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                    unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent
                ),
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Search
                ),
                keyboardActions = KeyboardActions(
                    onSearch = {
                        if (searchQuery.value.isNotEmpty()) {
                            // Runs only for a non-empty query, and a query made only of spaces
                            // still passes this check. The search starts before the text is saved
                            // to history, and both calls read searchQuery.value at the moment the
                            // key is pressed. The search button below repeats these two calls, so
                            // a change here belongs there too.
                            viewModel.searchVideos(searchQuery.value)
                            viewModel.addToSearchHistory(searchQuery.value)
                        }
                    }
                ),
                singleLine = true,
                interactionSource = interactionSource
            )
            
            // 搜索按钮
            Button(
                onClick = {
                    if (searchQuery.value.isNotEmpty()) {
                        // Uses the same guard and the same order as the keyboard Search action
                        // above, but for taps instead of the keyboard key. An empty query makes
                        // the tap do nothing.
                        viewModel.searchVideos(searchQuery.value)
                        viewModel.addToSearchHistory(searchQuery.value)
                    }
                },
                modifier = Modifier.height(52.dp),
                shape = RoundedCornerShape(24.dp),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
                content = {
                    Text(
                        text = "搜索",
                        style = TextStyle(fontSize = 14.sp * fontSizeScale)
                    )
                }
            )
        }

        // 搜索历史和结果 - 使用LazyColumn展示搜索结果
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(vertical = 8.dp)
        ) {
            // 根据不同状态显示不同内容
            MainScreenContent(
                viewModel = viewModel,
                isSearchingInProgress = isSearchingInProgress,
                fontSizeScale = fontSizeScale,
                searchResults = searchResults,
                onVideoClick = onVideoClick,
                searchQuery = searchQuery,
                searchHistory = searchHistory
            )(this)
        }
    }
}
