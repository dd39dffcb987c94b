// Stand-in for the host's net.minecraft.client.resources.language.LanguageManager (Minecraft is not available here): the selected language code, en_us unless set.
package net.minecraft.client.resources.language;
public class LanguageManager {
    private String selected = "en_us";
    public String getSelected() { return selected; }
    public void setSelected(String selected) { this.selected = selected; }
}
