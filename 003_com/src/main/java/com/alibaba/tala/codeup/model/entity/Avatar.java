/*
 * Pairs an avatar URL with a Swing icon and a tag saying whether the icon is high-resolution. The
 * two-argument factory picks the tag from the icon's runtime class, and both factories build
 * through the Lombok builder. The nested ImageIcon subclasses report a fixed logical size and draw
 * the loaded image squeezed into that box, so a larger source renders sharper.
 */
package com.alibaba.tala.codeup.model.entity;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Avatar {

    private String url;

    private Icon icon;

    private AvatarType type;

    public static Avatar of(@NotNull String url,@NotNull Icon icon){
        // Only a RetinaIcon gets RETINA; a NormalIcon or any other Icon is tagged NORMAL.
        return of(url,icon,icon instanceof RetinaIcon?AvatarType.RETINA:AvatarType.NORMAL);
    }

    public static Avatar of(@NotNull String url,@NotNull Icon icon,@NotNull AvatarType type){
        return Avatar.builder().url(url).icon(icon).type(type).build();
    }

    public enum AvatarType{
        /**
         * 普通类型
         */
        NORMAL,
        /**
         * 高清类型
         */
        RETINA
    }


    /**
     * 高清类型
     */
    public static class RetinaIcon extends ImageIcon {

        public RetinaIcon(URL url) {
            super(url);
        }

        @Override
        public int getIconWidth() {
            // Fixed logical size whatever the loaded image's real pixel size, so layout code
            // always sees 32 by 32.
            return 32;
        }

        @Override
        public int getIconHeight() {
            return 32;
        }

        @Override
        public Image getImage() {
            // Returns a copy scaled to 64 by 64, twice the reported size; for example, a 128-pixel
            // source is halved. Wrapping it in a new ImageIcon makes the scaled image load before
            // it is returned.
            final Image image = getImage0().getScaledInstance(
                    64,
                    64,
                    Image.SCALE_SMOOTH);
            ImageIcon imageIcon = new ImageIcon(image,getDescription());
            return imageIcon.getImage();
        }

        @Override
        public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
            // Draws the unscaled original into the 32 by 32 box so Graphics does the scaling,
            // using the target component as observer when none is set.
            if (getImageObserver() == null) {
                g.drawImage(getImage0(), x, y, getIconWidth(), getIconHeight(), c);
            } else {
                g.drawImage(getImage0(), x, y, getIconWidth(), getIconHeight(), getImageObserver());
            }
        }

        /**
         * Reaches the superclass image directly, since the overridden getImage returns a rescaled
         * copy.
         */
        private Image getImage0(){
            return super.getImage();
        }
    }

    public static class NormalIcon extends ImageIcon {

        public NormalIcon(URL url) {
            super(url);
        }

        @Override
        public int getIconWidth() {
            // Same pattern as RetinaIcon at half size: reports 16 by 16.
            return 16;
        }

        @Override
        public int getIconHeight() {
            return 16;
        }

        @Override
        public Image getImage() {
            // Scales to 32 by 32, twice the reported 16-pixel size.
            final Image image = getImage0().getScaledInstance(
                    32,
                    32,
                    Image.SCALE_SMOOTH);
            ImageIcon imageIcon = new ImageIcon(image,getDescription());
            return imageIcon.getImage();
        }

        @Override
        public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
            // Draws the original image into the 16 by 16 box, falling back to the component as
            // observer.
            if (getImageObserver() == null) {
                g.drawImage(getImage0(), x, y, getIconWidth(), getIconHeight(), c);
            } else {
                g.drawImage(getImage0(), x, y, getIconWidth(), getIconHeight(), getImageObserver());
            }
        }

        private Image getImage0(){
            return super.getImage();
        }
    }
}
