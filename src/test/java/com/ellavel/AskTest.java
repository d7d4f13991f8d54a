/*
 * Tests for asking a question: from the question tab, through SubmitQuestionActivity's length
 * counter, to the server's accept and refuse replies. The counter tests pin getCharacterNum and
 * getChineseNum with worked values. The other tests watch the toasts, the loading overlay and
 * whether the activity finishes.
 */
package com.ellavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ellavel.dnb.R;
import com.ellavel.fragment.QAndAFraggment;
import com.ellavel.ui.MainActivity;
import com.ellavel.ui.SubmitQuestionActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AskTest extends AppTest {
	private static SubmitQuestionActivity type(String text) {
		SubmitQuestionActivity ask = start(SubmitQuestionActivity.class, null);
		ask.mEditText.setText(text);
		return ask;
	}

	private static void send(SubmitQuestionActivity ask) {
		ask.findViewById(R.id.send_btn).performClick();
	}

	@Test
	public void askFromTheQaTabAndSeeItListed() throws Exception {
		// The controller is kept so that pause().resume() can later make the tab show the new
		// question.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.main_news).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.main_content).findViewWithTag("dcwz#5").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		QAndAFraggment qa = (QAndAFraggment) main.getSupportFragmentManager().findFragmentByTag("dcwz#5");
		waitForToast("还没有人提问");
		assertEquals(0, qa.mlistAdapter.getCount());

		// The adapter is empty, so child 0 is not an adapter row; clicking it opens
		// SubmitQuestionActivity.
		qa.mListview.getChildAt(0).performClick();
		SubmitQuestionActivity ask = next(main);
		assertEquals("提问", ((TextView) ask.findViewById(R.id.setting_titile)).getText());
		ask.mEditText.setText("新版什么时候发布？");
		send(ask);
		// The loading overlay and its text show as soon as send is clicked, before any reply.
		assertEquals(View.VISIBLE, ask.mLoad.getVisibility());
		assertEquals("正在发送...", ask.mLoad_Text.getText());
		waitForToast("提问成功");
		assertTrue(ask.isFinishing());

		// The tab is expected to list the new question once the main activity has paused and
		// resumed.
		controller.pause().resume();
		waitFor("question listed", () -> qa.mlistAdapter.getCount() == 1);
		assertEquals("匿名网友：新版什么时候发布？", qa.mlistAdapter.datas.get(0).title);
	}

	@Test
	public void counterShowsTheRemainingWeightedLengthHalvedAndTurnsRedAtZero() throws Exception {
		// getCharacterNum("ab中") is 4, so 中 weighs 2. Halved that is 2, and 140 - 2 = 138. With
		// 139 × 中 the weight is 278, half is 139, so 1 remains; one more 中 brings it to 0 and red.
		SubmitQuestionActivity ask = type("ab中");
		assertEquals("138", ask.zishu_textView.getText().toString());
		String chinese = "中".repeat(139);
		ask.mEditText.setText(chinese);
		assertEquals("1", ask.zishu_textView.getText().toString());
		assertEquals(ask.getResources().getColor(android.R.color.black), ask.zishu_textView.getCurrentTextColor());
		ask.mEditText.setText(chinese + "中");
		assertEquals("0", ask.zishu_textView.getText().toString());
		assertEquals(ask.getResources().getColor(R.color.red), ask.zishu_textView.getCurrentTextColor());

		assertEquals(0, SubmitQuestionActivity.getCharacterNum(null));
		assertEquals(0, SubmitQuestionActivity.getCharacterNum(""));
		assertEquals(4, SubmitQuestionActivity.getCharacterNum("ab中"));
		// é counts alongside 中, giving 2, while a does not.
		assertEquals(2, SubmitQuestionActivity.getChineseNum("é中a"));
	}

	@Test
	public void emptyTooLongAndRefusedQuestionsAreNotSent() throws Exception {
		send(type(""));
		waitForToast("问题不能为空");
		// 140 × 中 weighs 280, over the limit, so it is refused locally before any send.
		send(type("中".repeat(140)));
		waitForToast("问题控制在140个字以内");
		send(type("重复的问题"));
		waitForToast("提问成功");
		// The same text sent twice is refused the second time. The screen stays open, keeps the
		// text and hides the overlay.
		SubmitQuestionActivity again = type("重复的问题");
		send(again);
		waitForToast("提问失败");
		assertFalse(again.isFinishing());
		assertEquals("重复的问题", again.mEditText.getText().toString());
		assertEquals(View.GONE, again.mLoad.getVisibility());
	}
}
