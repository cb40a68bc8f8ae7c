(: One line per image of the given sources (joined by __xx__): the file name to write, the file in
   images_1.0 and the source. :)
declare namespace img="http://www.dordavan.de/ns/image";

for $source in tokenize(request:get-parameter("sources", ""), "__xx__")[. != ""]
for $image in collection("/db/contents/images")/img:image[@source = $source]
order by $source, string($image/@file)
return concat($image/@file, "__xx__", $image/@file, "__xx__", $source)
