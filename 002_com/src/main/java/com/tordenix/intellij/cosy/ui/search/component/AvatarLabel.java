/*
 * Paints a user avatar as a circle, either a downloaded profile image cropped to a circle or a
 * colored disc holding the first letter of the name, optionally followed by the user name.
 * setStatus derives the name, letter, color and text bounds and starts loadAvatarIcon.
 * getPreferredSize and paint read those fields, so setStatus must run before layout, which the
 * constructor ensures. Images are fetched on a background thread and kept in a static cache keyed
 * by URL that all instances share. The fetch thread writes avatarIcon under the instance lock
 * before asking the Swing thread to repaint.
 */
package com.tordenix.intellij.cosy.ui.search.component;

import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

public class AvatarLabel extends JLabel {

    private static final Logger LOG = Logger.getInstance(AvatarLabel.class);

    /**
     * Shared by all labels, so an image downloaded once is reused by later labels or status
     * changes that carry the same URL.
     */
    private static final ConcurrentMap<String, Icon> iconMap = new ConcurrentHashMap<>();

    /**
     * Pixels subtracted from each baseline so the text sits slightly higher within its box.
     */
    private static final int HEIGHT_OFFSET = 2;
    /**
     * Horizontal gap in pixels between the avatar circle and the name.
     */
    private static final int ICON_MARGIN = 8;
    /**
     * Palette for the letter disc, indexed by the first letter's character code modulo its ten
     * entries.
     */
    private static final Color[] COLORS = {
            new Color(0xE47D54),
            new Color(0xFFA537),
            new Color(0xF6C552),
            new Color(0xB9DE4C),
            new Color(0x49AD66),
            new Color(0x43CAC5),
            new Color(0x9254DE),
            new Color(0xE284B2),
            new Color(0x5277F0),
            new Color(0x2A9FEB)
    };

    @Setter
    @Getter
    boolean hideName = false;

    /**
     * Diameter of the avatar circle in pixels; the preferred width and height are never below it.
     */
    int size;

    AuthStatus status;

    String avatarText;

    FontMetrics avatarMetrics;

    Font avatarFont;

    /**
     * Width and height of the possibly truncated name, measured with the label's own font rather
     * than avatarFont.
     */
    Rectangle2D avatarBounds;

    String userName;

    Color avatarColor;

    /**
     * Written from the download thread and read on the Swing thread; while it is null, the letter
     * disc is drawn.
     */
    volatile Icon avatarIcon;


    public AvatarLabel(AuthStatus status,
                       int size) {
        this.size = size;
        this.setStatus(status);

        // The letter font is the label font at 12 point, bold. Its metrics are kept and reused to
        // center the letter in paint.
        avatarFont = JBUI.Fonts.label()
                .deriveFont(12f)
                .asBold();
        avatarMetrics = FontUtil.fontMetrics(this, avatarFont);
    }

    public void setStatus(AuthStatus status) {
        this.status = status;

        // A null status, a null name and an empty name all fall back to Anonymous.
        if (status == null || status.getName() == null || status.getName().isEmpty()) {
            userName = "Anonymous";
        } else {
            userName = status.getName();
        }

        // The letter is taken before truncation. Names over 20 characters are cut to 20 and given
        // an ellipsis, so a 25-character name shows as 23 characters.
        avatarText = userName.substring(0, 1);
        if (userName.length() > 20) {
            userName = userName.substring(0, 20) + "...";
        }


        // A name starting with a (code 97) gets COLORS[7]; Anonymous (A, code 65) gets COLORS[5].
        avatarColor = COLORS[avatarText.charAt(0) % COLORS.length];

        FontMetrics fm = getFontMetrics(getFont());
        int width = SwingUtilities.computeStringWidth(fm, userName);
        avatarBounds = new Rectangle2D.Double(0, 0, width, fm.getHeight());

        loadAvatarIcon(status);
    }

    /**
     * Returns true only on a cache hit, and setStatus ignores the result. A null status or blank
     * URL clears the icon so that the letter disc shows.
     */
    private boolean loadAvatarIcon(AuthStatus status) {
        if (status == null) {
            synchronized (this) {
                this.avatarIcon = null;
            }
            return false;
        }
        if (StringUtils.isBlank(status.getAvatarUrl())) {
            synchronized (this) {
                this.avatarIcon = null;
            }
            return false;
        }

        // On a cache miss this stores null, so the letter disc shows until the download completes.
        avatarIcon = iconMap.get(status.getAvatarUrl());
        if (avatarIcon != null) {
            return true;
        }
        // The read runs off the Swing thread. If ImageIO.read returns null for undecodable data,
        // nothing changes, and any exception is only logged.
        ThreadUtil.execute(() -> {
            try {
                Image image = ImageIO.read(new URL(status.getAvatarUrl()));
                if (image != null) {
                    synchronized (this) {
                        this.avatarIcon = new ImageIcon(image);
                        iconMap.put(status.getAvatarUrl(), avatarIcon);
                    }
                    // Revalidate and repaint are posted to the Swing thread because this code runs
                    // on the background thread.
                    SwingUtilities.invokeLater(() -> {
                        revalidate();
                        repaint();
                    });
                }

            } catch (Exception e) {
                LOG.warn("load avatar url error:" + status.getAvatarUrl(), e);
            }
        });
        return false;
    }

    @Override
    public Dimension getPreferredSize() {
        // With size 24 and a name 60 pixels wide, the width is 24 + 8 + 60 + 36 = 128. With
        // hideName set, the result is just size by size.
        int width = size;
        int height = size;
        if (!hideName) {
            width += (ICON_MARGIN + (int) avatarBounds.getWidth() + 36);
            height = Math.max(size, (int) avatarBounds.getHeight());
        }
        return new Dimension(width, height);
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setPaint(avatarColor);

        boolean drawAvatar = false;
        // Reads the icon under the same lock the loader thread writes with.
        synchronized (this) {
            drawAvatar = avatarIcon != null;
        }
        // Only the TOP and CENTER vertical alignments paint the avatar and name; any other
        // alignment paints just the children.
        if (getVerticalAlignment() == SwingConstants.TOP) {
            if (drawAvatar) {
                drawAvatarIcon(g2d, 0, 0);
            } else {
                g2d.fillOval(0, 0, size, size);
                g2d.setFont(avatarFont);
                g2d.setColor(new JBColor(Color.WHITE, Color.WHITE));
                Rectangle2D textRect = avatarMetrics.getStringBounds(avatarText, g2d);
                // The letter is centered in the circle. With size 24 and a text box 8 by 16, x = 8
                // and the baseline is (24 - 16) / 2 + 16 - 2 = 18.
                g2d.drawString(avatarText,
                        (int) ((size - textRect.getWidth()) / 2),
                        (int) ((size - textRect.getHeight()) / 2) + (int) textRect.getHeight() - HEIGHT_OFFSET
                );
            }

            if (!hideName) {
                g2d.setColor(getForeground());
                g2d.setFont(getFont());
                g2d.drawString(userName,
                        size + ICON_MARGIN,
                        (int) avatarBounds.getHeight() - HEIGHT_OFFSET
                );
            }
        } else if (getVerticalAlignment() == SwingConstants.CENTER) {
            // In CENTER mode the circle and letter are centered on the label's actual height
            // rather than pinned to the top.
            Dimension labelSize = getSize();
            if (drawAvatar) {
                drawAvatarIcon(g2d, 0, (labelSize.height - size) / 2);
            } else {
                g2d.fillOval(0, (labelSize.height - size) / 2, size, size);
                g2d.setFont(avatarFont);
                g2d.setColor(new JBColor(Color.WHITE, Color.WHITE));
                Rectangle2D textRect = avatarMetrics.getStringBounds(avatarText, g2d);
                g2d.drawString(avatarText,
                        (int) ((size - textRect.getWidth()) / 2),
                        (int) ((labelSize.height - textRect.getHeight()) / 2) + (int) textRect.getHeight() - HEIGHT_OFFSET
                );
            }

            if (!hideName) {
                g2d.setColor(getForeground());
                g2d.setFont(getFont());
                // The name baseline is the bottom of the vertically centered text box, less 3
                // pixels.
                g2d.drawString(
                        userName,
                        size + ICON_MARGIN,
                        (labelSize.height - (int) avatarBounds.getHeight()) / 2 + (int) avatarBounds.getHeight() - 3
                );
            }
        }

        paintChildren(g2d);
        g2d.dispose();
    }

    private void drawAvatarIcon(Graphics2D g, int x, int y) {
        // Crops the icon to its centered square. A 100 by 80 image gives an 80-pixel square,
        // painted at x = -10 so that its middle 80 columns land in the buffer.
        int avatarSize = Math.min(avatarIcon.getIconWidth(), avatarIcon.getIconHeight());
        BufferedImage bufferedImage = new BufferedImage(avatarSize, avatarSize, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bufferedImage.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Clipping to the ellipse makes both the gray backdrop and the image circular; the
        // backdrop shows wherever the image is transparent.
        g2d.setClip(new Ellipse2D.Float(0, 0, avatarSize, avatarSize));
        g2d.setColor(new JBColor(0xD3D3D3, 0xD3D3D3));
        g2d.fillOval(0, 0, avatarSize, avatarSize);

        avatarIcon.paintIcon(
                this,
                g2d,
                -(avatarIcon.getIconWidth() - avatarSize) / 2,
                -(avatarIcon.getIconHeight() - avatarSize) / 2
        );

        g2d.dispose();
        // The cropped square is scaled to size by size at the requested position.
        g.drawImage(bufferedImage, x, y, size, size, this);


    }
}
