package src;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class BookTest {
    static String book(Harness h) {
        byte[] b = h.record("wmail_addrbook1");
        return b == null ? "null" : b.length + ":" + new String(b).replace('\0', '.').replaceAll("\\.+", "|");
    }

    static void dialog(Harness h, int open, int answer) throws Exception {
        h.canvas().keyPressed(open);
        for (int i = 0; i < 200 && h.canvas().pendingKey != 0; i++) Thread.sleep(10);
        Thread.sleep(400);
        h.press(answer);
    }

    @Test
    public void explore() throws Exception {
        Harness h = new Harness();
        h.start();
        h.press(Canvas.KEY_NUM5);
        h.press(Harness.back());
        System.out.println("menu " + h.canvas().menu);
        h.press(Harness.right(), Harness.right(), Harness.right(), Harness.fire());
        System.out.println("menu " + h.canvas().menu + " items " + h.canvas().searchPanel.items.size() + " book " + book(h));
        String[][] c = {{"Ivan", "ivan@x.ru"}, {"Petr", "petr@y.ru"}};
        for (String[] p : c) {
            h.press(Harness.fire());
            System.out.println("menu " + h.canvas().menu + " cur " + h.current());
            h.press(Harness.fire());
            System.out.println("mode " + h.canvas().currentMode + " title " + h.midlet.composeBox.getTitle());
            h.textBox(p[0], true);
            System.out.println("after ok menu " + h.canvas().menu + " key " + h.canvas().folderPanel.keyField.getText()+ " cur " + h.current());
            h.press(Harness.down(), Harness.fire());
            h.textBox(p[1], true);
            dialog(h, Harness.left(), Harness.fire());
            System.out.println("menu " + h.canvas().menu + " items " + h.canvas().searchPanel.items.size() + " sel " + h.canvas().searchPanel.selected);
            h.press(javax.microedition.lcdui.Canvas.UP);
            while (h.canvas().searchPanel.selected > 0) h.press(MailMainScreen.getKeyUp());
        }
        h.press(Harness.down(), Harness.down());
        System.out.println("sel " + h.canvas().searchPanel.selected);
        h.press(Harness.fire());
        System.out.println("menu " + h.canvas().menu);
        h.press(Harness.right(), Harness.right());
        dialog(h, Harness.fire(), Harness.fire());
        System.out.println("menu " + h.canvas().menu + " items " + h.canvas().searchPanel.items.size() + " book " + book(h));
        h.press(Harness.back());
        System.out.println("menu " + h.canvas().menu + " book " + book(h));
        h.start();
        System.out.println("book " + book(h));
    }
}
