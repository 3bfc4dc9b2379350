/*
 * Base list widget: holds a Vector of ListItem rows and a selected index. It paints a window of
 * rows around the selection into the MailMainScreen buffer, with a highlight bar and a scroll bar
 * whose thumb follows the selection. Subclasses set the row geometry fields and may override
 * drawExtras, which paint calls when there are no items. In mode 1 the selected row is expanded to
 * show a subtitle, a horizontally scrolling address, a date and a size. onKey moves the selection
 * with up and down and repaints at once.
 */
package src;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class ItemListScreen extends Widget {
   /**
    * Row geometry in pixels, set by subclasses. Row positions use rowHeight, but the highlight bar
    * is a fixed 30 pixels high.
    */
   int rowHeight;
   int iconX;
   int iconY;
   int textX;
   int titleY;
   int subtitleY;
   int addressY;
   int dateY;
   /**
    * Index into items; paint clamps it to size - 1.
    */
   int selected;
   /**
    * Mode 1 turns on the expanded drawing of the selected row.
    */
   int mode;
   /**
    * Horizontal shift of the expanded row's address in pixels; reset when the selection moves and
    * by isActive.
    */
   private int scrollOffset;
   Vector items;
   /**
    * Set while a "rassylka" row 0 is selected and soft key set 0 is shown, so set 25 is drawn once
    * the selection leaves it or inMailingList is set.
    */
   private boolean restoreSoftKeys;
   private final MailMainScreen app;

   ItemListScreen(MailMainScreen app, int x, int y, int w, int h) {
      super(app, x, y, w, h);
      this.app = app;
      this.scrollOffset = 0;
      this.mode = 0;
      this.items = null;
   }

   /**
    * Besides reporting whether items is loaded, this resets the address scroll.
    */
   final boolean isActive() {
      this.scrollOffset = 0;
      return this.items != null;
   }

   final void drawBackground() {
      this.paint(true);
   }

   final void drawInactive() {
      this.paint(false);
   }

   /**
    * When not active, the highlight rows are also covered with fillBlack. Every paint of an
    * expanded row advances the address scroll.
    */
   private void paint(boolean active) {
      try {
         super.drawBackground();
         if(this.items == null) {
            this.drawExtras();
            return;
         }

         int size = this.items.size();
         if(size == 0) {
            this.drawExtras();
            return;
         }

         ListItem first = (ListItem)this.items.elementAt(0);
         // In mode 1 the selected row takes two rows' height
         boolean expanded = this.mode == 1 && (this.selected != 0 || first.getAddress() == null || !first.getAddress().equals("rassylka"));
         int expandedHeight = 0;
         if(expanded) {
            expandedHeight = this.rowHeight + this.rowHeight;
         }

         // Example: height 200, rowHeight 31, not expanded gives 230 / 31 = 7 rows and half 3; 7 *
         // 31 = 217 exceeds 205, so rows becomes 6. half is taken before that decrement.
         int rows = (this.height + this.rowHeight - 1 - (expandedHeight >> 1)) / this.rowHeight;
         int half = rows / 2;
         if(rows * this.rowHeight + (expanded?this.rowHeight:0) > this.height + 5) {
            --rows;
         }

         if(this.selected >= size) {
            this.selected = size - 1;
         }

         int cursorRow;
         byte shiftY;
         int firstIndex;
         // Near the top the cursor row equals selected and the window starts at 0. In the middle
         // the cursor stays at half. Near the end the last rows are shown, shifted down 3 pixels.
         // E.g. size 10, rows 6, half 3, selected 8 gives cursorRow 4 and start 4; selected 5
         // gives cursorRow 3 and start 2.
         if(this.selected > half && size >= rows) {
            int start;
            if(this.selected > size - half) {
               cursorRow = rows + this.selected - size;
               start = size - rows;
               shiftY = 3;
            } else {
               cursorRow = half;
               start = this.selected - half;
               shiftY = 0;
            }

            firstIndex = start;
         } else {
            cursorRow = this.selected;
            firstIndex = 0;
            shiftY = 0;
         }

         // The bar is 30 high, drawn a second time 30 pixels lower for an expanded row and
         // repeated at x + 176 when the panel is wider than 176.
         MenuIcon highlight = new MenuIcon(this.app, MailMainScreen.getSkinImage(), MailMainScreen.getListHighlight().sourceX, MailMainScreen.getListHighlight().sourceY, this.width, 30);
         int highlightY = this.top + cursorRow * 30 + shiftY;
         highlight.draw(this.left, highlightY, 0);
         if(expanded) {
            highlight.draw(this.left, highlightY + 30, 0);
         }

         if(this.width > 176) {
            highlight.draw(176 + this.left, highlightY, 0);
         }

         if(expanded && this.width > 176) {
            highlight.draw(176 + this.left, highlightY + 30, 0);
         }

         if(!active) {
            MailMainScreen.fillBlack(this.app, this.left, highlightY, highlight.width, highlight.height);
            if(expanded) {
               MailMainScreen.fillBlack(this.app, this.left, highlightY + 30, highlight.width, highlight.height);
            }
         }

         // Brings back soft key set 25 once the selection has left the row that switched to set 0.
         if(this.restoreSoftKeys && (this.selected != 0 || this.app.inMailingList)) {
            this.restoreSoftKeys = false;
            MailMainScreen.drawSoftKeysFor(this.app, 25, 2);
         }

         this.app.textRenderer.setFontIndex(0);
         int rowY = this.top;

         // Stops at whichever comes first, the window's row count or the end of items; an
         // exception in one row is caught and drawing goes on with the next.
         for(int row = 0; row < rows && firstIndex + row < size; ++row) {
            try {
               ListItem item = (ListItem)this.items.elementAt(row + firstIndex);
               // The "rassylka" row is recognised only in the first visible row.
               boolean mailingRow = row == 0 && item.getAddress() != null && item.getAddress().equals("rassylka");
               if(row == cursorRow) {
                  // 16777215 is white text on the highlight, 0 is black elsewhere; layouts above
                  // LAYOUT_4 use bold in both cases.
                  this.app.textRenderer.setColor(16777215);
                  if(GameCanvas.layoutType > GameCanvas.LAYOUT_4) {
                     this.app.textRenderer.setBold(true);
                  } else {
                     this.app.textRenderer.setBold(false);
                  }
               } else {
                  this.app.textRenderer.setColor(0);
                  if(GameCanvas.layoutType > GameCanvas.LAYOUT_4) {
                     this.app.textRenderer.setBold(true);
                  } else {
                     this.app.textRenderer.setBold(false);
                  }
               }

               if(mailingRow) {
                  this.app.bufferGraphics.drawImage(MailMainScreen.getFolderImage(), this.left + this.iconX, rowY + this.iconY, 0);
                  // The title sits halfway between titleY and subtitleY, with newRobotCount in
                  // parentheses.
                  this.app.textRenderer.drawText(this.app.bufferGraphics, MailMainScreen.getStrings()[81] + "(" + this.app.newRobotCount + ")", this.left + this.textX, rowY + (this.titleY + this.subtitleY) / 2, TextRenderer.ALIGN_LEFT);
                  if(this.selected == 0) {
                     this.restoreSoftKeys = true;
                     MailMainScreen.drawSoftKeysFor(this.app, 0, 2);
                  }

                  rowY += expanded && row == cursorRow?expandedHeight:this.rowHeight;
               } else {
                  // The R and D marks replace the item icon only when headersFirst is set.
                  if(this.app.headersFirst && item.getMark() != null && item.getMark().equals("R")) {
                     MailMainScreen.getIconStar().draw(this.left + this.iconX, rowY + this.titleY, 0);
                  } else if(this.app.headersFirst && item.getMark() != null && item.getMark().equals("D")) {
                     MailMainScreen.getIconCheck().draw(this.left + this.iconX, rowY + this.titleY, 0);
                  } else {
                     item.getIcon().draw(this.left + this.iconX, rowY + this.iconY, 0);
                  }

                  if(this.mode == 1 && row == cursorRow) {
                     if(item.getName() != null && !item.getName().equals("null")) {
                        this.app.textRenderer.drawText(this.app.bufferGraphics, item.getName(), this.left + this.textX, rowY + this.titleY, TextRenderer.ALIGN_LEFT);
                     }

                     this.app.textRenderer.setBold(false);
                     if(item.getSubtitle() != null && !item.getSubtitle().equals("null")) {
                        this.app.textRenderer.drawText(this.app.bufferGraphics, item.getSubtitle(), this.left + this.textX, rowY + this.subtitleY, TextRenderer.ALIGN_LEFT);
                     }

                     if(item.getAddress() != null && !item.getAddress().equals("null")) {
                        // Long addresses scroll horizontally inside a clip
                        String address = item.getAddress();
                        // Each paint adds 5 to the offset while the text is wider than the area,
                        // and resets it once the text's tail falls 10 pixels short. E.g.
                        // visibleWidth 136 and textWidth 200 draw at offsets 0 to 70, then restart
                        // at 0.
                        int textWidth = this.app.textRenderer.stringWidth(address);
                        int visibleWidth = this.width - this.textX;
                        int clipX = this.app.bufferGraphics.getClipX();
                        int clipY = this.app.bufferGraphics.getClipY();
                        int clipHeight = this.app.bufferGraphics.getClipHeight();
                        int clipWidth = this.app.bufferGraphics.getClipWidth();
                        // Only the horizontal clip is narrowed to the text area; the caller's clip
                        // is restored afterwards.
                        this.app.bufferGraphics.setClip(this.left + this.textX, clipY, visibleWidth, clipHeight);
                        this.app.textRenderer.drawText(this.app.bufferGraphics, item.getAddress(), this.left + this.textX - this.scrollOffset, rowY + this.addressY, TextRenderer.ALIGN_LEFT);
                        if(visibleWidth < textWidth) {
                           this.scrollOffset += 5;
                        } else {
                           this.scrollOffset = 0;
                        }

                        if(textWidth - this.scrollOffset < visibleWidth - 10) {
                           this.scrollOffset = 0;
                        }

                        this.app.bufferGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
                     }

                     String date = item.getDate();
                     String sizeText = item.getSize();
                     // A date equal to "null null" is skipped, as is the text "null" for the other
                     // fields.
                     if(date != null && !date.equals("null null")) {
                        this.app.textRenderer.drawText(this.app.bufferGraphics, date, this.left + this.textX, rowY + this.dateY, TextRenderer.ALIGN_LEFT);
                     }

                     if(sizeText != null && !sizeText.equals("null")) {
                        String sizeLabel;
                        try {
                           // Sizes above 1000 show whole thousands with the "кб" suffix, e.g. 2500
                           // gives "2кб"; smaller ones keep the original text with "байт". Text
                           // that cannot be parsed gives an empty label.
                           int bytes = IoUtils.parseSize(sizeText);
                           if(bytes > 1000) {
                              sizeLabel = "" + bytes / 1000 + "кб";
                           } else {
                              sizeLabel = sizeText + "байт";
                           }
                        } catch (Exception ex) {
                           sizeLabel = "";
                        }

                        this.app.textRenderer.drawText(this.app.bufferGraphics, sizeLabel, this.width - MailMainScreen.getScrollBar().width - 1, rowY + this.dateY, TextRenderer.ALIGN_RIGHT);
                     }
                  } else {
                     if(item.getName() != null && !item.getName().equals("null")) {
                        this.app.textRenderer.drawText(this.app.bufferGraphics, item.getName(), this.left + this.textX, rowY + this.titleY, TextRenderer.ALIGN_LEFT);
                     }

                     this.app.textRenderer.setBold(false);
                     if(item.getAddress() != null && !item.getAddress().equals("null")) {
                        this.app.textRenderer.drawText(this.app.bufferGraphics, item.getAddress(), this.left + this.textX, rowY + this.subtitleY, TextRenderer.ALIGN_LEFT);
                     }
                  }

                  rowY += expanded && row == cursorRow?expandedHeight:this.rowHeight;
               }
            } catch (Exception ex) {
               ;
            }
         }

         int barWidth = MailMainScreen.getScrollBar().width;
         int barX = this.left + this.width - barWidth;
         // Track length is the height minus both arrows and the thumb. E.g. track 100, size 11 and
         // selected 5 put the thumb 50 pixels below the up arrow; a single item centres it.
         int track = this.height - (MailMainScreen.getArrowUp().height + MailMainScreen.getArrowDown().height + MailMainScreen.getScrollBar().height);
         int thumbY;
         if(size == 1) {
            thumbY = this.top + MailMainScreen.getArrowUp().height + track / 2;
         } else {
            thumbY = this.top + MailMainScreen.getArrowUp().height + track * this.selected / (size - 1);
         }

         // 14737632 is the light grey fill behind the scroll bar.
         this.app.fillRectColor(barX, this.top, barWidth, this.height, 14737632);
         MailMainScreen.getArrowUp().draw(barX, this.top, 0);
         MailMainScreen.getArrowDown().draw(barX, this.top + this.height - MailMainScreen.getArrowDown().height, 0);
         MailMainScreen.getScrollBar().draw(barX, thumbY, 0);
      } catch (Exception ex) {
         ;
      }

   }

   /**
    * Hook for drawing when there are no items; it draws nothing here.
    */
   void drawExtras() {
   }

   /**
    * Resets the clip to the full width and height so the page arrows can be drawn below the panel.
    */
   final void drawFooter() {
      this.app.bufferGraphics.setClip(0, 0, this.width, this.app.getHeight());
      this.app.bufferGraphics.setColor(0);
      String next;
      if(this.app.hasNextPage) {
         next = ">>";
      } else {
         next = "";
      }

      String prev;
      if(this.app.hasPrevPage) {
         prev = "<<";
      } else {
         prev = "";
      }

      // Shows "<<" and ">>" by the page flags, centred 16 pixels above the bottom; with neither
      // flag only a space is drawn.
      this.app.bufferGraphics.drawString(prev + " " + next, this.width >> 1, this.app.getHeight() - 16, Graphics.HCENTER | Graphics.TOP);
      this.app.repaintNow();
   }

   /**
    * Each move resets the address scroll, repaints and flushes at once; moves past either end are
    * ignored.
    */
   public void onKey(int key) {
      if(key == MailMainScreen.getKeyUp() && this.selected > 0) {
         this.scrollOffset = 0;
         --this.selected;
         this.paint(true);
         this.app.repaintNow();
      }

      // Reads items.size(), so items must be loaded before keys arrive.
      if(key == MailMainScreen.getKeyDown() && this.selected < this.items.size() - 1) {
         this.scrollOffset = 0;
         ++this.selected;
         this.paint(true);
         this.app.repaintNow();
      }

   }
}
