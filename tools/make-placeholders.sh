#!/usr/bin/env bash
# Makes the app's placeholder art and bundled media with ffmpeg: one solid colour per image, and
# short real videos (video + audio) and sounds. Run from the project root; the results are checked in.
# An image button gets its word (4th argument) in a colour that reads on it (5th), in a DejaVu font.
set -e
d=src/main/res/drawable; r=src/main/res/raw; mkdir -p $d $r
font=/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf
png() {
  local w=${3%x*} h=${3#*x} size
  size=$(( w * 3 / (${#4} * 2 + 1) )); [ $size -gt $((h / 2)) ] && size=$((h / 2))
  ffmpeg -v error -y -f lavfi -i "color=c=$2:s=$3${4:+,drawtext=fontfile=$font:text=$4:fontcolor=$5:fontsize=$size:x=(w-tw)/2:y=(h-th)/2}" \
    -frames:v 1 "$d/$1.png"
}
png ic_launcher red 48x48
png preview_siguiente 0x2E7D32 96x48 Use white
png preview_siguiente_premium 0xFFB300 96x48 Pro black
png galeria_base_free 0xA5D6A7 320x190
png galeria_base_pro 0xFFB300 320x190
png grabacion_play 0x43A047 48x48 Play black
png grabacion_pause 0xFB8C00 48x48 Pause black
png grabacion_audio_on 0x1E88E5 48x48 Sound black
png grabacion_audio_off 0x9E9E9E 48x48 Muted black
png grabacion_grabar_verde 0x43A047 64x64 Rec black
png grabacion_grabar_rojo 0xE53935 64x64 Stop black
png grabacion_marcador_voz 0x8E24AA 40x30
png grabacion_base_emojis_free 0xA5D6A7 64x64
png grabacion_base_emojis_pro 0xFFB300 64x64
png grabar_on 0xE53935 48x48 Record black
png efectos_on 0x00ACC1 48x48 Effects black
png emptystar 0xBDBDBD 32x32
png fullstar 0xFDD835 32x32
png moreapps_1 0x3949AB 48x48 More white
png moreapps_2 0xD81B60 48x48 More white
png splash_loading_1 0x3949AB 64x64
png splash_loading_2 0xD81B60 64x64
for i in $(seq 1 20); do png galeria_mini_$i "0x$(printf '%02X%02X%02X' $((i*12)) $((240-i*11)) $((60+i*8)))" 300x170; done
for i in $(seq 0 17); do png marcador_$i "0x$(printf '%02X%02X%02X' $((40+i*12)) $((200-i*9)) $((220-i*6)))" 40x30; done
for i in $(seq 1 20); do
  ffmpeg -v error -y -f lavfi -i "color=c=0x$(printf '%02X%02X%02X' $((i*12)) $((240-i*11)) $((60+i*8))):s=160x120:d=3" \
    -f lavfi -i "sine=frequency=$((200+i*20)):duration=3" -c:v libx264 -pix_fmt yuv420p -c:a aac -b:a 32k -shortest $r/video_$i.mp4
done
for i in $(seq 0 17); do
  ffmpeg -v error -y -f lavfi -i "sine=frequency=$((300+i*60)):duration=0.5" -c:a libmp3lame -b:a 32k $r/sf_$i.mp3
done
