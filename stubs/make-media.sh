#!/bin/sh
# Regenerates stubs/media/<file>.mp4 and <file>.jpg from stubs/catalogue.tsv with ffmpeg.
# Each video is a solid colour, 160x90, 5 fps, H.264, no audio, exactly <seconds> long;
# its thumbnail is a 160x90 JPEG of the same colour. Run from anywhere: sh stubs/make-media.sh
set -eu
dir=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$dir/media"
# One clear colour per catalogue row, in row order.
colours="0x8B0000 0xFF8C00 0xDAA520 0x228B22 0x008B8B 0x1E90FF 0x00008B 0x8A2BE2 0xC71585 0x696969"
tail -n +2 "$dir/catalogue.tsv" | while IFS="$(printf '\t')" read -r id kind file title author seconds rest; do
  colour=${colours%% *}; colours="${colours#* } $colour"
  echo "$id $file ${seconds}s $colour" >&2
  ffmpeg -nostdin -loglevel error -y -f lavfi -i "color=c=$colour:s=160x90:r=5" -t "$seconds" \
    -c:v libx264 -preset veryslow -tune stillimage -crf 30 -g 25 -pix_fmt yuv420p -an \
    -map_metadata -1 -fflags +bitexact -flags:v +bitexact -movflags +faststart "$dir/media/$file.mp4"
  ffmpeg -nostdin -loglevel error -y -f lavfi -i "color=c=$colour:s=160x90" -frames:v 1 -q:v 3 \
    -fflags +bitexact -flags:v +bitexact "$dir/media/$file.jpg"
done
